/*
 * Calls one of four static handlers with the single captured callback and no other argument;
 * selectors 0, 1 and 2 each have a case, and any other value reaches clearPick.
 */
package fun.harshit.keelmoney.markets.ui;

// No-argument lambda holder; caseSelector picks which body runs.
public final class NullaryDispatcher implements W1.a_2 {
    public final int caseSelector;
    public final W1.c_2 source;

    public NullaryDispatcher(W1.c_2 source, int caseSelector) {
        this.caseSelector = caseSelector;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        // Every branch passes source alone, so only the selector decides which handler receives
        // it.
        switch (this.caseSelector) {
            case 0:
                return PlotUiKt$PlotToolbar$1.dispatchTrue(this.source);
            case 1:
                return PlotUiKt$PlotToolbar$1.dispatchFalse(this.source);
            case 2:
                return StrategiesUiKt$LegTabs$1$1.selectAll(this.source);
            default:
                return StrategiesUiKt$TradesChartPanel$3.clearPick(this.source);
        }
    }
}
