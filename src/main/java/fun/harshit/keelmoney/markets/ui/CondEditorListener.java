/*
 * Two-argument callback that passes a captured CondDraft, plus the call's name and index list, to
 * one of four MarketAlertsKt$CondEditor$1$1$3 functions picked by the selector.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class CondEditorListener implements W1.e_2 {
    public final int selector;
    public final CondDraft draft;

    public CondEditorListener(CondDraft draft, int selector) {
        this.selector = selector;
        this.draft = draft;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        int i = this.selector;
        String name = (String) arg0;
        // Both casts happen before the switch, so all four targets receive the same String and
        // List.
        List idxs = (List) arg1;
        switch (i) {
            case 0:
                return MarketAlertsKt$CondEditor$1$1$3.applySecondIndicator(this.draft, name, idxs);
            case 1:
                return MarketAlertsKt$CondEditor$1$1$3.applyIndicatorPick(this.draft, name, idxs);
            case 2:
                return MarketAlertsKt$CondEditor$1$1$3.applyIndicator(this.draft, name, idxs);
            // Selector 3 and every value not matched above reach applyIndicatorCopy.
            default:
                return MarketAlertsKt$CondEditor$1$1$3.applyIndicatorCopy(this.draft, name, idxs);
        }
    }
}
