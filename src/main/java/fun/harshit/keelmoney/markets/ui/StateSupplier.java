/*
 * No-argument supplier that captures only an int and returns the result of one of twenty-nine
 * factory calls spread across eight classes. With no other state held, two instances with the same
 * selector behave identically. Each invoke calls the factory again rather than returning a stored
 * value.
 */
package fun.harshit.keelmoney.markets.ui;

// Shared initial-value lambda; the selector picks which factory to call.
public final class StateSupplier implements W1.a_2 {
    /**
     * Values 0 through 27 each map to their own factory. Every other int, including negatives and
     * anything above 27, selects createCounterState.
     */
    public final int selector;

    public StateSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Cases are grouped by owning class in ascending order: BacktestBarState 0–1,
        // MarketBoardsKt$CryptoPanel$2$3 2, BacktestUiKt 3–6, DsConfirmKt 7, MarketBoardsKt 8–12,
        // MarketsKitKt 13–15, PlotUiKt 16–20 and StrategiesUiKt from 21. The default already
        // absorbs 28 and above, so a new factory needs an explicit case.
        switch (this.selector) {
            case 0:
                return BacktestBarState.defaultOnRun();
            case 1:
                return BacktestBarState.defaultOnSave();
            case 2:
                return MarketBoardsKt$CryptoPanel$2$3.initialState();
            case 3:
                return BacktestUiKt.createKindState();
            case 4:
                return BacktestUiKt.createParamsState();
            case 5:
                return BacktestUiKt.createResultState();
            case 6:
                return BacktestUiKt.createFlagState();
            case 7:
                return DsConfirmKt.newFlag();
            case 8:
                return MarketBoardsKt.newImpactState();
            case 9:
                return MarketBoardsKt.newQueryState();
            case 10:
                return MarketBoardsKt.newEpochState();
            case 11:
                return MarketBoardsKt.newHeatSortState();
            case 12:
                return MarketBoardsKt.newSortState();
            case 13:
                return MarketsKitKt.isBloomEnabled();
            case 14:
                return MarketsKitKt.isInBloom();
            case 15:
                return MarketsKitKt.emptyAction();
            case 16:
                return PlotUiKt.logsViewState();
            case 17:
                return PlotUiKt.tableState();
            case 18:
                return PlotUiKt.newDashState();
            case 19:
                return PlotUiKt.newPlotHomeState();
            case 20:
                return PlotUiKt.plotHomeDefault();
            case 21:
                return StrategiesUiKt.metricsState();
            case 22:
                return StrategiesUiKt.createDefaultState();
            case 23:
                return StrategiesUiKt.createStateHolder();
            case 24:
                return StrategiesUiKt.strategyDetailState();
            case 25:
                return StrategiesUiKt.createTimeState();
            case 26:
                return StrategiesUiKt.createBooleanState();
            case 27:
                return StrategiesUiKt.createEquityState();
            default:
                return StrategiesUiKt.createCounterState();
        }
    }
}
