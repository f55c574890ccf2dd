/*
 * Turns one argument into one call by switching on a stored kind, so a single class serves labels,
 * formatters, chart styling, effect disposal and view embedding across the backtest, alert,
 * market, plot, rule and strategy screens. It captures nothing but the kind, so two instances with
 * equal kinds behave the same. The expected argument type changes per kind, and a mismatch
 * surfaces only as a ClassCastException at call time.
 */
package fun.harshit.keelmoney.markets.ui;

import C0.A_2;

import android.webkit.WebView;

import fun.harshit.keelmoney.markets.data.PaperLeg;

import java.util.Map;

/**
 * Dispatches one argument to a function picked by kind. kind 0
 * pairToText, 1 formatEntry, 2 kindLabel, 3 buildChartStyle, 4 formatGrouped,
 * 5 formatPrice, 6 formatTitle, 7 formatText, 8 panelTypeLabel, 9 labelForType,
 * 10 labelOf, 11 formatMoney, 12 formatParamEntry, 13 pairValue, 14 disposeEffect,
 * 15 identity, 16 describePositionStep, 17 describeSpark, 18 embedPanel,
 * 19 axisLabel, 20 axisLabelSecond, 21 ignoreCallback, otherwise legTabLabel.
 */
public final class DispatchFn implements W1.c_2 {
    public final int kind;

    public DispatchFn(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object v) {
        // Kinds 0 to 21 each have a case; any other value, negatives included, treats v as a
        // PaperLeg.
        switch (kind) {
            case 0:
                return BacktestUiKt$AnalysisPanels$2.pairToText((J1.k_2) v);
            case 1:
                return BacktestUiKt$AnalysisPanels$7.formatEntry((Map.Entry) v);
            case 2:
                return BacktestUiKt$BacktestTab$setupBlock$1$1.kindLabel((String) v);
            case 3:
                return MarketAlertsKt$CondEditor$1.buildChartStyle((m.l_2) v);
            case 4:
                // Boxed casts such as (Float) v need that exact wrapper type: passing a Double for
                // kind 4, 5 or 11 throws instead of converting.
                return MarketExtrasKt$MacroStrip$2$1.formatGrouped((Float) v);
            case 5:
                return MarketsKt$ChartPanel$4.formatPrice((Float) v);
            case 6:
                return MarketsKt$ChartPanel$4.formatTitle((String) v);
            case 7:
                return MarketsKt$ChartPanel$4.formatText((String) v);
            case 8:
                return PlotUiKt$PanelEditor$1.panelTypeLabel((String) v);
            case 9:
                return PlotUiKt$SourcesSheet$2$1.labelForType((String) v);
            case 10:
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3$2$1$1$1.labelOf((String) v);
            case 11:
                return StrategiesUiKt$StrategyCard$3$2.formatMoney((Float) v);
            case 12:
                return StrategyBuilderKt$StrategyBuilder$1$1.formatParamEntry((Map.Entry) v);
            case 13:
                return BacktestUiKt.pairValue((J1.k_2) v);
            case 14:
                return BacktestUiKt.disposeEffect((L.K_2) v);
            case 15:
                return ChartPick.identity((String) v);
            // Kinds 16, 17 and 21 all expect an A_2, so the argument alone cannot tell these calls
            // apart and kind must be set correctly.
            case 16:
                return DsExtraPaperKt.describePositionStep((A_2) v);
            case 17:
                return DsExtraPaperKt.describeSpark((A_2) v);
            case 18:
                return PlotUiKt.embedPanel((WebView) v);
            case 19:
                return PlotVizAKt.axisLabel((Double) v);
            case 20:
                return PlotVizAKt.axisLabelSecond((Double) v);
            case 21:
                return PlotVizKitKt.ignoreCallback((A_2) v);
            default:
                return StrategiesUiKt.legTabLabel((PaperLeg) v);
        }
    }
}
