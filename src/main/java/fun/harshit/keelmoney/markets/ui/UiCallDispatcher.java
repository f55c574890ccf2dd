/*
 * Maps a numeric selector onto thirty no-argument functions in several UI files, each fed the same
 * single L.j0. One instance can therefore stand in for any of these calls, and the number chosen
 * at construction fixes which one runs on every invoke.
 */
package fun.harshit.keelmoney.markets.ui;

// The axis picks which state callback invoke runs.
public final class UiCallDispatcher implements W1.a_2 {

    public final int axis;

    public final L.j0 state;

    /**
     * The axis is not range-checked: 0 to 28 each have a case, and any other value, such as 29 or
     * -1, runs PlotUiKt.buildRankItem.
     */
    public UiCallDispatcher(int axis, L.j0 state) {
        this.axis = axis;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.axis) {
            case 0:
                // Cases 0 to 7 go to StrategiesUiKt helpers for selection clearing, kill, delete,
                // go-live, show-all and the three trade filters.
                return StrategiesUiKt$StrategiesTab$2$3.clearSelection(this.state);
            case 1:
                return StrategiesUiKt$StrategyDetail$4.onKillClicked(this.state);
            case 2:
                return StrategiesUiKt$StrategyDetail$4$5.deleteAction(this.state);
            case 3:
                return StrategiesUiKt$StrategyDetail$4$5.goLiveAction(this.state);
            case 4:
                return StrategiesUiKt$TradesPanel$1.toggleShowAll(this.state);
            case 5:
                return StrategiesUiKt$TradesPanel$1$5.selectAllFilter(this.state);
            case 6:
                return StrategiesUiKt$TradesPanel$1$5.selectWinFilter(this.state);
            case 7:
                return StrategiesUiKt$TradesPanel$1$5.selectLossFilter(this.state);
            case 8:
                // Cases 8 and 9 call StrategyBuilderKt helpers, and cases 10 and 11 call
                // BacktestUiKt.
                return StrategyBuilderKt$StrategyBuilder$1$1.dismissPicker(this.state);
            case 9:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$5.clearNodeSelection(this.state);
            case 10:
                return BacktestUiKt.hideEditor(this.state);
            case 11:
                return BacktestUiKt.hideDialog(this.state);
            case 12:
                // Cases 12 to 14 call the DsConfirmKt helpers for dismiss, mark confirmed and
                // clear pending.
                return DsConfirmKt.dismissConfirm(this.state);
            case 13:
                return DsConfirmKt.markConfirmed(this.state);
            case 14:
                return DsConfirmKt.clearPending(this.state);
            case 15:
                return DsExtraPaperKt.invokeStateCallback(this.state);
            case 16:
                return MarketAlertsKt.toggleExpanded(this.state);
            case 17:
                return MarketBoardsKt.hideAddForm(this.state);
            case 18:
                // Cases 18 to 24 all call MarketsKt chart helpers; cases 25 to 28 and the default
                // call PlotUiKt.
                return MarketsKt.chartPanelLegend(this.state);
            case 19:
                return MarketsKt.chartPanelCursor(this.state);
            case 20:
                return MarketsKt.chartPanelDetail(this.state);
            case 21:
                return MarketsKt.candleChartMarker(this.state);
            case 22:
                return MarketsKt.chartPanelStatus(this.state);
            case 23:
                return MarketsKt.chartPanelHeader(this.state);
            case 24:
                return MarketsKt.chartPanelFooter(this.state);
            case 25:
                return PlotUiKt.sourcesSheet(this.state);
            case 26:
                return PlotUiKt.buildDetectSection(this.state);
            case 27:
                return PlotUiKt.plotPanelCard(this.state);
            case 28:
                return PlotUiKt.buildPlotPanelCard(this.state);
            default:
                return PlotUiKt.buildRankItem(this.state);
        }
    }
}
