/*
 * Single-argument callback that routes an input value, together with one MutableState2, to one of
 * thirty update handlers. The handlers cover backtest setup, symbol picking, alerts, market
 * boards, the trade calculator, chart panels, indicators and a JSON sheet. Kind is fixed at
 * construction, so each instance acts as one fixed field setter. Most kinds expect a String; kind
 * 13 expects a Boolean and kind 26 an Integer.
 */
package fun.harshit.keelmoney.markets.ui;

import L.MutableState2;
import W1.OneArgFunction;

public final class StringDispatchCallback implements OneArgFunction {
    /**
     * Values outside 0 to 28 fall to the default branch and set the JSON text.
     */
    public final int kind;
    public final MutableState2 state;

    public StringDispatchCallback(int kind, MutableState2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // Kind 0 belongs to backtest results, and kinds 1 to 7 all edit backtest setup
                // inputs.
                return BacktestUiKt$BacktestTab$resultBlock$1$1.applyScaleChoice(this.state, (String) value);
            case 1:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7.onSymbolInput(this.state, (String) value);
            case 2:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7.onFromInput(this.state, (String) value);
            case 3:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7.onFeeInput(this.state, (String) value);
            case 4:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7.onStopInput(this.state, (String) value);
            case 5:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7$1.setMarket(this.state, (String) value);
            case 6:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7$1.setInterval(this.state, (String) value);
            case 7:
                return BacktestUiKt$BacktestTab$setupBlock$1$1$1$7$1.setSide(this.state, (String) value);
            case 8:
                return ChartControlsKt$SymbolPickerSheet$1.updateQuery(this.state, (String) value);
            case 9:
                return MarketAlertsKt$IndChooser$1$2.onSearchChanged(this.state, (String) value);
            case 10:
                return MarketAlertsKt$MarketAlertsDialog$5.onNameChanged(this.state, (String) value);
            case 11:
                return MarketAlertsKt$MarketAlertsDialog$5.onCategoryChanged(this.state, (String) value);
            case 12:
                return MarketAlertsKt$MarketAlertsDialog$5.onCooldownChanged(this.state, (String) value);
            case 13:
                // Boolean unboxing throws NullPointerException for a null value, whereas the
                // String branches pass null on as is.
                return MarketAlertsKt$MarketAlertsDialog$5.onOnceChanged(this.state, ((Boolean) value).booleanValue());
            case 14:
                // Kinds 14 to 19 target market board panels: a crypto filter, four portfolio entry
                // fields and the watchlist market.
                return MarketBoardsKt$CryptoPanel$2$3.setCryptoFilter(this.state, (String) value);
            case 15:
                return MarketBoardsKt$PortfolioPanel$5.updateMarket(this.state, (String) value);
            case 16:
                return MarketBoardsKt$PortfolioPanel$5.updateSymbol(this.state, (String) value);
            case 17:
                return MarketBoardsKt$PortfolioPanel$5.updateQuantity(this.state, (String) value);
            case 18:
                return MarketBoardsKt$PortfolioPanel$5.updateCost(this.state, (String) value);
            case 19:
                return MarketBoardsKt$WatchlistPanel$3.setMarket(this.state, (String) value);
            case 20:
                // Kinds 20 to 24 fill the trade calculator card's account, entry, risk percent,
                // stop and target.
                return MarketExtrasKt$TradeCalcCard$1.setAccount(this.state, (String) value);
            case 21:
                return MarketExtrasKt$TradeCalcCard$1.setEntry(this.state, (String) value);
            case 22:
                return MarketExtrasKt$TradeCalcCard$1.setRiskPct(this.state, (String) value);
            case 23:
                return MarketExtrasKt$TradeCalcCard$1.setStop(this.state, (String) value);
            case 24:
                return MarketExtrasKt$TradeCalcCard$1.setTarget(this.state, (String) value);
            case 25:
                // Kinds 25 to 28 belong to the chart panel and indicator manager.
                return MarketsKt$ChartPanel$14.onRangeTextChanged(this.state, (String) value);
            case 26:
                // Kind 26 casts to a boxed Integer without unboxing, so a null value reaches the
                // handler unchanged.
                return MarketsKt$ChartPanel$4$8.setSelectedIndex(this.state, (Integer) value);
            case 27:
                return MarketsKt$IndicatorManager$2$1.setIndicatorQuery(this.state, (String) value);
            case 28:
                return MarketsKt$IndicatorManager$2$1.setIndicatorSource(this.state, (String) value);
            default:
                return PlotUiKt$JsonSheet$1.setJsonText(this.state, (String) value);
        }
    }
}
