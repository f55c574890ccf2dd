/*
 * Binds an index and two untyped objects into a one-argument callback; its argument is an Integer
 * or a String, depending on kind. invoke casts primary and secondary to the types the chosen
 * branch needs and forwards them with the index and the argument. Nothing checks at construction
 * that the objects suit the kind, so a mismatch only shows up as a ClassCastException on the first
 * invoke.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;
import functions.OneArgFunction;
import lists.ConditionList;
import runtime.IntStateHolder;
import runtime.MutableState2;

public final class IndexedActionCall implements OneArgFunction {
    // Selects the action; the types of primary and secondary depend on it.
    public final int kind;
    public final int index;
    public final Object primary;
    public final Object secondary;

    /**
     * The branches cast these objects again: to IntStateHolder for kind 0 and to MutableState2 for
     * kind 3. The objects passed here must therefore also pass the cast of whichever kind is
     * given.
     */
    public IndexedActionCall(int index, MutableState2 primary, MutableState2 secondary, int kind) {
        this.kind = kind;
        this.index = index;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The parameter order differs from the other constructor: primary comes first, then index and
     * kind, and secondary comes last.
     */
    public IndexedActionCall(Object primary, int index, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.index = index;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0:
                {
                    // Kinds 0 to 2 expect an Integer argument, and kinds 3 and up expect a String;
                    // a null Integer throws NullPointerException on unboxing.
                    int intValue = (Integer) argument;
                    IntStateHolder primary = (IntStateHolder) this.primary;
                    IntStateHolder secondary = (IntStateHolder) this.secondary;
                    return MarketsKt$ChartPanel$4$8.panChart(index, intValue, primary, secondary);
                }
            case 1:
                {
                    int intValue = (Integer) argument;
                    return PlotVizAKt.selectStackSegment((VizAStk) this.primary, index, (PPanel) this.secondary, intValue);
                }
            case 2:
                {
                    int intValue = (Integer) argument;
                    return PlotVizAKt.selectBar((VizABars) this.primary, index, (PPanel) this.secondary, intValue);
                }
            case 3:
                {
                    String value = (String) argument;
                    return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3.setJoin(index, (MutableState2) this.primary, (MutableState2) this.secondary, value);
                }
            // Every kind above 3, and any negative kind, goes to the operator handler.
            default:
                {
                    String value = (String) argument;
                    return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3$2$1$1$1.setOperator((ConditionList) this.primary, index, (Rule) this.secondary, value);
                }
        }
    }
}
