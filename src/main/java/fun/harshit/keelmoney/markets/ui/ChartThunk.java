/*
 * Zero-argument callback that forwards a stored index and IntStateHolder to the donut slice
 * selector when kind is 0, and to the operand line selector for any other kind.
 */
package fun.harshit.keelmoney.markets.ui;

import L.IntStateHolder;
import W1.NoArgFunction;

public final class ChartThunk implements NoArgFunction {
    /**
     * Set once at construction, so a given instance always calls the same handler.
     */
    public final int kind;
    public final int index;
    public final IntStateHolder state;

    public ChartThunk(int index, IntStateHolder state, int kind) {
        this.kind = kind;
        this.index = index;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return PlotVizBKt$vizBDonut$2$1.selectDonutSlice(this.index, this.state);
            default:
                return RuleBuilderKt$OperandPicker$1$2$1$11.selectLine(this.index, this.state);
        }
    }
}
