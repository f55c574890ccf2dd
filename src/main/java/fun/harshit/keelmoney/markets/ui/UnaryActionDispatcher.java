/*
 * Forwards the captured state and the single call argument to one of thirty static handlers chosen
 * by the selector, casting the argument to the type that handler takes. The target always goes
 * first. The runtime type of the argument must match its case: a String reaching an Integer case,
 * for example, throws ClassCastException at the cast.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PaperStrategy;

import java.util.List;

// One-argument lambda holder capturing a single state; caseSelector picks which body runs.
public final class UnaryActionDispatcher implements W1.c_2 {
    public final int caseSelector;
    public final L.j0 target;

    public UnaryActionDispatcher(int caseSelector, L.j0 target) {
        this.caseSelector = caseSelector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p0) {
        // Selectors 0 to 28 each have a case; 29 or any other value, including negative ones, goes
        // to keepLayout.
        switch (this.caseSelector) {
            case 0:
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$4.updateText(this.target, (String) p0);
            case 1:
                return StrategiesUiKt$EquityPanel$1.selectMode(this.target, (String) p0);
            case 2:
                // The Integer casts in cases 2 and 6 keep the value boxed, so a null argument
                // reaches the handler without an unboxing error here.
                return StrategiesUiKt$EquityPanel$1.selectPoint(this.target, (Integer) p0);
            case 3:
                return StrategiesUiKt$GoLiveDialog$3.setTruncatedInput(this.target, (String) p0);
            case 4:
                return StrategiesUiKt$GoLiveDialog$3.setFilteredCode(this.target, (String) p0);
            case 5:
                return StrategiesUiKt$KillDialog$3.setTokenInput(this.target, (String) p0);
            case 6:
                return StrategiesUiKt$LegPnlPanel$1.setSelectedIndex(this.target, (Integer) p0);
            case 7:
                return StrategiesUiKt$StrategiesTab$2$2.selectStrategy(this.target, (PaperStrategy) p0);
            case 8:
                return StrategiesUiKt$StrategyDetail$22.selectTrade(this.target, (String) p0);
            case 9:
                return StrategiesUiKt$StrategyDetail$9.parseCapitalInput(this.target, (String) p0);
            case 10:
                return StrategiesUiKt$TradesPanel$1.selectSort(this.target, (String) p0);
            case 11:
                return StrategyBuilderKt$LibraryPicker$2.updateQuery(this.target, (String) p0);
            case 12:
                return StrategyBuilderKt$StrategyBuilder$1$1.updateName(this.target, (String) p0);
            case 13:
                // This is the one branch that forwards the argument without a cast, so any type,
                // or null, passes through to setValueFor.
                return DsConfirmKt.setValueFor(this.target, p0);
            case 14:
                return DsExtraPaperKt.updateChartOffset(this.target, (Q0.t_2) p0);
            case 15:
                // The Float casts here and in case 17 also stay boxed; no value is unboxed at this
                // level.
                return DsExtraPaperKt.updateChartDensity(this.target, (Float) p0);
            case 16:
                return MarketBoardsKt.onSymbolChanged(this.target, (String) p0);
            case 17:
                return MarketsKt.candleChartScale(this.target, (Float) p0);
            case 18:
                return MarketsKt.chartPanelLabel(this.target, (String) p0);
            case 19:
                return MarketsKt.chartPanelTitle(this.target, (String) p0);
            case 20:
                return PlotUiKt.plotPanelCardAction(this.target, (t0.v_2) p0);
            case 21:
                return PlotUiKt.logsRow(this.target, (String) p0);
            case 22:
                return PlotUiKt.plotHomeOnList(this.target, (List) p0);
            case 23:
                // Cases 23 to 28 and the default call seven PlotVizAKt methods that all take a
                // Q0.t_2, so moving between selectors in this group changes which method runs
                // without any cast failing.
                return PlotVizAKt.captureLayout(this.target, (Q0.t_2) p0);
            case 24:
                return PlotVizAKt.recordLayout(this.target, (Q0.t_2) p0);
            case 25:
                return PlotVizAKt.storeLayout(this.target, (Q0.t_2) p0);
            case 26:
                return PlotVizAKt.trackLayout(this.target, (Q0.t_2) p0);
            case 27:
                return PlotVizAKt.saveLayout(this.target, (Q0.t_2) p0);
            case 28:
                return PlotVizAKt.noteLayout(this.target, (Q0.t_2) p0);
            default:
                return PlotVizAKt.keepLayout(this.target, (Q0.t_2) p0);
        }
    }
}
