/*
 * Binds one CondDraft to one of three edits and runs that edit on invoke(), returning its result.
 */
package fun.harshit.keelmoney.markets.ui;

/**
 * Condition editor action on a draft. kind 0 enableSameInd, 1 setBearish, otherwise setBullish.
 */
public final class CondDraftRuleSupplier implements W1.a_2 {
    public final int kind;
    public final CondDraft draft;

    /**
     * The edit lands on the same CondDraft object the caller passed in.
     */
    public CondDraftRuleSupplier(CondDraft draft, int kind) {
        this.kind = kind;
        this.draft = draft;
    }

    @Override
    public final Object invoke() {
        // Only 0 and 1 are matched, so 2 or any other value, negatives included, sets bullish.
        switch (kind) {
            case 0:
                return
                    MarketAlertsKt$CondEditor$1$1$3$1$10.enableSameInd(draft);
            case 1:
                return
                    MarketAlertsKt$CondEditor$1$1$3$1$18.setBearish(draft);
            default:
                return
                    MarketAlertsKt$CondEditor$1$1$3$1$18.setBullish(draft);
        }
    }
}
