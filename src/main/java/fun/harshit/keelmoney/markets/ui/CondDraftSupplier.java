/*
 * Binds a CondDraft and a name to one of two operator choices and applies it when invoke() runs.
 */
package fun.harshit.keelmoney.markets.ui;

/**
 * Condition editor action on a draft and a name. kind 0 selectOp, otherwise selectCrossOp.
 */
public final class CondDraftSupplier implements W1.a_2 {
    public final int kind;
    public final CondDraft draft;
    public final String name;

    public CondDraftSupplier(CondDraft draft, String name, int kind) {
        this.kind = kind;
        this.draft = draft;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        // Both handlers take the same draft and name in the same order, so only kind decides which
        // one changes the draft.
        switch (kind) {
            case 0:
                return MarketAlertsKt$CondEditor$1$1$3$1$1.selectOp(draft, name);
            default:
                return MarketAlertsKt$CondEditor$1$1$3$1$5.selectCrossOp(draft, name);
        }
    }
}
