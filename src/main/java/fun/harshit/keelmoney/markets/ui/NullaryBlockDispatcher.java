/*
 * Captures an owner, an int position and an operand, then hands all three to one of two static
 * insert handlers. The index is passed through unchanged, with no range check at this level.
 */
package fun.harshit.keelmoney.markets.ui;

// No-argument lambda holder capturing an owner, an index and an operand; caseSelector picks which body runs.
public final class NullaryBlockDispatcher implements W1.a_2 {
    public final Object owner;
    public final int index;
    public final Object operand;
    public final int caseSelector;

    /**
     * The selector comes third in the argument list, between index and operand; 0 calls
     * insertSavedAt and any other value calls insertRuleAt.
     */
    public NullaryBlockDispatcher(Object owner, int index, int caseSelector, Object operand) {
        this.caseSelector = caseSelector;
        this.owner = owner;
        this.index = index;
        this.operand = operand;
    }

    @Override
    public final Object invoke() {
        switch (this.caseSelector) {
            case 0:
                Saved saved = (Saved) this.owner;
                L.j0 target = (L.j0) this.operand;
                return BacktestUiKt$BacktestTab$setupBlock$1$2$1$2.insertSavedAt(saved, this.index, target);
            default:
                V.x_2 list = (V.x_2) this.owner;
                Rule rule = (Rule) this.operand;
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3.insertRuleAt(list, this.index, rule);
        }
    }
}
