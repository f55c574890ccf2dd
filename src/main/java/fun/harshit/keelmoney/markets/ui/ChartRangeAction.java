/*
 * Captures a step, a total and two IntStateHolders so that a no-argument callback can pan a chart
 * range. invoke passes all four to the pan-back or pan-forward handler, picked by kind.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.NoArgFunction;
import runtime.IntStateHolder;

public final class ChartRangeAction implements NoArgFunction {
    // Selects panning back or forward.
    public final int kind;
    public final int step;
    public final int total;
    public final IntStateHolder shiftState;
    public final IntStateHolder countState;

    /**
     * kind is the last constructor parameter but the first field, so callers must pass it after
     * the two holders.
     */
    public ChartRangeAction(int step, int total, IntStateHolder shiftState, IntStateHolder countState, int kind) {
        this.kind = kind;
        this.step = step;
        this.total = total;
        this.shiftState = shiftState;
        this.countState = countState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return MarketsKt$ChartPanel$4$8$2.panBack(step, total, shiftState, countState);
            // Every kind other than 0 pans forward, not only 1.
            default:
                return MarketsKt$ChartPanel$4$8$2.panForward(step, total, shiftState, countState);
        }
    }
}
