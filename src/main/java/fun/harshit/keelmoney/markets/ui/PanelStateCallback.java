/*
 * Single-argument callback that carries three untyped objects. According to kind, it casts them
 * and the incoming value to the types one of ten handlers needs: drawing backtest curves, toggling
 * an alert, zooming a chart, folding or ranging a dashboard, picking a symbol, editing strategy
 * builder parameters, building a dashboard panel or drawing a series chart. The incoming value is
 * a DrawContext, Boolean, Float, String or PPanel, depending on kind.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;
import fun.harshit.keelmoney.markets.data.PDash;
import fun.harshit.keelmoney.markets.data.PPanel;

import kotlinx.serialization.json.JsonElement;

import E0.CanvasBrush;
import L.ChartModel;
import L.IntStateHolder;
import L.MutableState2;
import V.ConditionList;
import W1.OneArgFunction;
import g0.DrawContext;
import h2.CoroutineScope;

public final class PanelStateCallback implements OneArgFunction {
    /**
     * Selects the branch in invoke. The three-argument constructor fixes it at 8, and any value
     * above 8 or below 0 reaches the series chart branch.
     */
    public final int kind;
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Shortcut for the dashboard panel builder with kind fixed at 8. The parameter named third is
     * stored in third and second in second, so invoke hands them to buildDashPanel in this
     * constructor's order: dash, third, second.
     */
    public PanelStateCallback(PDash dash, MutableState2 third, MutableState2 second) {
        this.kind = 8;
        this.first = dash;
        this.third = third;
        this.second = second;
    }

    /**
     * General form. Arguments come as first, second, third, kind, matching the field names.
     */
    public PanelStateCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return BacktestUiKt$BacktestTab$resultBlock$1$1.drawCurves((BtResult) this.first, (CanvasBrush) this.second, (MutableState2) this.third, (DrawContext) value);
            case 1:
                // Boolean and Float values are unboxed first, so a null value throws
                // NullPointerException before the handler runs.
                boolean booleanValue = ((Boolean) value).booleanValue();
                CoroutineScope scope = (CoroutineScope) this.first;
                JsonElement element = (JsonElement) this.second;
                IntStateHolder busy = (IntStateHolder) this.third;
                return MarketAlertsKt$MarketAlertsDialog$5$1$2.launchSetEnabled(scope, element, busy, booleanValue);
            case 2:
                float floatValue = ((Float) value).floatValue();
                MarketsStore marketsStore = (MarketsStore) this.first;
                String symbol = (String) this.second;
                IntStateHolder rangeText = (IntStateHolder) this.third;
                return MarketsKt$ChartPanel$4$8.zoomChart(marketsStore, symbol, rangeText, floatValue);
            case 3:
                boolean booleanValue2 = ((Boolean) value).booleanValue();
                PDash current = (PDash) this.first;
                MarketsStore marketsStore2 = (MarketsStore) this.second;
                IntStateHolder dashboard = (IntStateHolder) this.third;
                // Kinds 3 and 4 share the dashboard and store pair but differ in the third holder:
                // an IntStateHolder for folding and a MutableState2 for range selection.
                return PlotUiKt$PlotHome$2.setAllPanelsFolded(current, marketsStore2, dashboard, booleanValue2);
            case 4:
                String range = (String) value;
                PDash current2 = (PDash) this.first;
                MarketsStore marketsStore3 = (MarketsStore) this.second;
                MutableState2 dashboard2 = (MutableState2) this.third;
                return PlotUiKt$PlotHome$2.onRangeSelected(current2, marketsStore3, dashboard2, range);
            case 5:
                String picked = (String) value;
                OneArgFunction refetchMarkers = (OneArgFunction) this.first;
                String symbol2 = (String) this.second;
                MutableState2 interval = (MutableState2) this.third;
                return StrategiesUiKt$TradesChartPanel$3.pickSymbol(refetchMarkers, symbol2, interval, picked);
            case 6:
                String text = (String) value;
                ConditionList conditionList = (ConditionList) this.first;
                GNode gNode = (GNode) this.second;
                String param = (String) this.third;
                // Kinds 6 and 7 both pass a ConditionList and a GNode with the typed text. Kind 6
                // adds a String parameter and kind 7 a PDef.
                return StrategyBuilderKt$StrategyBuilder$1$1$3$10$1$2.setNumericParam(conditionList, gNode, param, text);
            case 7:
                String text2 = (String) value;
                ConditionList conditionList2 = (ConditionList) this.first;
                GNode gNode2 = (GNode) this.second;
                PDef pDef = (PDef) this.third;
                return StrategyBuilderKt$StrategyBuilder$1$1$3$10$1$5.updateNumericParam(conditionList2, gNode2, pDef, text2);
            case 8:
                return PlotUiKt.buildDashPanel((PDash) this.first, (MutableState2) this.third, (MutableState2) this.second, (PPanel) value);
            default:
                float floatValue2 = ((Float) value).floatValue();
                ChartModel chartModel = (ChartModel) this.second;
                ChartModel chartModel2 = (ChartModel) this.third;
                // The default branch unboxes a Float and treats all three captured objects as
                // ChartModel instances.
                return PlotUiKt.seriesChartCanvas((ChartModel) this.first, chartModel, chartModel2, floatValue2);
        }
    }
}
