/*
 * Holds two int positions and a state and passes all three to a method of the same handler class,
 * with the indices first and the state last.
 */
package fun.harshit.keelmoney.markets.ui;

// No-argument lambda holder capturing two indices and a state; caseSelector picks which body runs.
public final class NullaryIndexDispatcher implements W1.a_2 {
    public final int firstIndex;
    public final int secondIndex;
    public final L.j0 state;
    public final int caseSelector;

    public NullaryIndexDispatcher(int firstIndex, int secondIndex, L.j0 state, int caseSelector) {
        this.caseSelector = caseSelector;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // The branches differ only in the method called: 0 calls pickLeftSide and any other value
        // calls pickRightSide. The locals just copy the fields, and the one named state shadows
        // the field.
        switch (this.caseSelector) {
            case 0:
                L.j0 state = this.state;
                int leftIndex = this.firstIndex;
                int rightIndex = this.secondIndex;
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3$2$1$1$1.pickLeftSide(leftIndex, rightIndex, state);
            default:
                L.j0 state2 = this.state;
                int leftIndex2 = this.firstIndex;
                int rightIndex2 = this.secondIndex;
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3$2$1$1$1.pickRightSide(leftIndex2, rightIndex2, state2);
        }
    }
}
