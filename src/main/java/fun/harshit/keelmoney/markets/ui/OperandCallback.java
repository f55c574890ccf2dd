/*
 * Routes a String input, plus a stored IntStateHolder, to the panel editor size setter when kind
 * is 0, and otherwise to the operand picker line index setter.
 */
package fun.harshit.keelmoney.markets.ui;

import L.IntStateHolder;
import W1.OneArgFunction;

public final class OperandCallback implements OneArgFunction {
    public final int kind;
    public final IntStateHolder state;

    public OperandCallback(int kind, IntStateHolder state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        // The cast happens before the switch, so a non-String value fails for every kind.
        String str = (String) value;
        switch (this.kind) {
            case 0:
                return PlotUiKt$PanelEditor$1.setSize(this.state, str);
            default:
                return RuleBuilderKt$OperandPicker$1$2.setLineIndex(this.state, str);
        }
    }
}
