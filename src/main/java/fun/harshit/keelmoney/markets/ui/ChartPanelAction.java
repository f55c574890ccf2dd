/*
 * Wraps one IntStateHolder and a kind code in a no-argument callback. invoke hands the holder to
 * one of nine static handlers picked by kind and returns whatever that handler returns. Both
 * fields are final, so every call on one instance reaches the same handler with the same holder.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.NoArgFunction;
import runtime.IntStateHolder;

public final class ChartPanelAction implements NoArgFunction {
    // Selects which state update the call is forwarded to.
    public final int kind;
    public final IntStateHolder state;

    public ChartPanelAction(int kind, IntStateHolder state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return MarketsKt$ChartPanel$4$8$2.resetShift(state);
            case 1:
                return PlotUiKt$PlotPanelCard$3$3.incrementTick(state);
            case 2:
                return PlotUiKt$PlotPanelCard$5.incrementTick(state);
            case 3:
                return PlotUiKt$PlotPanelCard$6$1.incrementTick(state);
            case 4:
                return StrategiesUiKt$TradesChartPanel$3.incrementSpan(state);
            case 5:
                return PlotUiKt.incrementCounter(state);
            case 6:
                return StrategiesUiKt.strategyDetailCounter(state);
            case 7:
                return StrategiesUiKt.strategyDetailSlider(state);
            // Any kind outside 0 to 7, negative values included, ends up here, so an unknown code
            // goes to the tab index handler instead of failing.
            default:
                return StrategiesUiKt.strategyDetailTabIndex(state);
        }
    }
}
