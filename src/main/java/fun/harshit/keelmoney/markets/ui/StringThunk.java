/*
 * No-argument callback that applies a fixed String to one MutableState2 through one of eleven
 * handlers chosen by kind. The handlers cover selection toggles and filter or sort choices in
 * backtest, calendar, crypto, chart, logs, panel editor, rule builder, strategies and library
 * screens. Because the text is fixed at construction, each instance stands for one specific
 * choice.
 */
package fun.harshit.keelmoney.markets.ui;

import L.MutableState2;
import W1.NoArgFunction;

public final class StringThunk implements NoArgFunction {
    public final int kind;
    public final String text;
    public final MutableState2 state;

    /**
     * Parameters come as state, kind, text, which is not the field order.
     */
    public StringThunk(MutableState2 state, int kind, String text) {
        this.kind = kind;
        this.text = text;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return BacktestUiKt$BacktestTab$resultBlock$1$2$2$1.toggleSelection(this.state, this.text);
            case 1:
                return MarketBoardsKt$CalendarPanel$2$1.setImpact(this.state, this.text);
            case 2:
                return MarketBoardsKt$CalendarPanel$2$2$1.setCountry(this.state, this.text);
            case 3:
                return MarketBoardsKt$CryptoPanel$2$3$6.setSort(this.state, this.text);
            case 4:
                return MarketsKt$ChartPanel$4$12$1$2.setSpreadWith(this.state, this.text);
            case 5:
                return PlotUiKt$LogsView$2.selectLevel(this.state, this.text);
            case 6:
                return PlotUiKt$PanelEditor$1$1$22.selectPanelRange(this.state, this.text);
            case 7:
                return RuleBuilderKt$OperandPicker$1$2$1$7.toggleCategory(this.state, this.text);
            case 8:
                return StrategiesUiKt$MetricsPanel$1$2$1.toggleMetric(this.state, this.text);
            case 9:
                return StrategiesUiKt$TradesPanel$1$5.pickSymbolFilter(this.state, this.text);
            // Kind 10 and any unknown kind reach the library category picker.
            default:
                return StrategyBuilderKt$LibraryPicker$2$2$2.pickCategory(this.state, this.text);
        }
    }
}
