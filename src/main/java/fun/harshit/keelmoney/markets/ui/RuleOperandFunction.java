/*
 * Forwards one argument either to an alert text change handler (mode 0) or to a rule operand
 * setter (any other mode), along with an index and three stored references. The types of those
 * references depend on which constructor was used. Each constructor fixes its mode, so the casts
 * in invoke match the stored types.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class RuleOperandFunction implements W1.c_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final int index;

    public final Object source;

    public final Object target;

    public final Object state;

    /**
     * Fixes mode 1. source and target are V.x_2 values and state is an L.j0; setOperand reads them
     * with the index first and the Operand argument last.
     */
    public RuleOperandFunction(int index, V.x_2 source, V.x_2 target, L.j0 state) {
        this.mode = 1;
        this.index = index;
        this.source = source;
        this.target = target;
        this.state = state;
    }

    /**
     * Fixes mode 0. target holds a String and state a List, and the alert handler receives them
     * after source, followed by the index and then the incoming String value.
     */
    public RuleOperandFunction(W1.e_2 source, String target, List state, int index) {
        this.mode = 0;
        this.source = source;
        this.target = target;
        this.state = state;
        this.index = index;
    }

    @Override
    public final Object invoke(Object object) {
        switch (mode) {
            case 0:
                {
                    String value = (String) object;
                    String target = (String) this.target;
                    List state = (List) this.state;
                    return MarketAlertsKt.onAlertTextChange((W1.e_2) this.source, target, state, this.index, value);
                }
            default:
                {
                    Operand operand = (Operand) object;
                    V.x_2 source = (V.x_2) this.source;
                    V.x_2 target = (V.x_2) this.target;
                    return RuleBuilderKt.setOperand(this.index, source, target, (L.j0) this.state, operand);
                }
        }
    }
}
