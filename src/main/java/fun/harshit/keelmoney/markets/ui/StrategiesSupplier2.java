/*
 * No-argument supplier that passes one captured L.j0 to one of seventeen functions in PlotUiKt,
 * RuleBuilderKt or StrategiesUiKt, chosen by the selector. Every target gets the same state
 * object, so instances built with the same state differ only in which function they call.
 */
package fun.harshit.keelmoney.markets.ui;

public final class StrategiesSupplier2 implements W1.a_2 {
    public final int selector;
    public final L.j0 state;

    public StrategiesSupplier2(int selector, L.j0 state) {
        this.selector = selector;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // PlotUiKt covers 0 to 7, RuleBuilderKt covers 8 and 9, and StrategiesUiKt covers 10
        // onward. Selector 16 and any unmatched value reach strategiesTabContent.
        switch (this.selector) {
            case 0:
                return PlotUiKt.LogsView3(this.state);
            case 1:
                return PlotUiKt.buildTableView(this.state);
            case 2:
                return PlotUiKt.panelEditor(this.state);
            case 3:
                return PlotUiKt.plotHomeOnClick(this.state);
            case 4:
                return PlotUiKt.buildPlotHomeHeader(this.state);
            case 5:
                return PlotUiKt.buildPlotHomeBody(this.state);
            case 6:
                return PlotUiKt.buildDashGrid(this.state);
            case 7:
                return PlotUiKt.PlotHome2(this.state);
            case 8:
                return RuleBuilderKt.closeAddPicker(this.state);
            case 9:
                return RuleBuilderKt.closeRuleEdit(this.state);
            case 10:
                return StrategiesUiKt.strategyDetail(this.state);
            case 11:
                return StrategiesUiKt.strategyDetailContent(this.state);
            case 12:
                return StrategiesUiKt.strategyDetailFlag(this.state);
            case 13:
                return StrategiesUiKt.strategyDetailToggle(this.state);
            case 14:
                return StrategiesUiKt.strategyDetailField(this.state);
            case 15:
                return StrategiesUiKt.plotFold(this.state);
            default:
                return StrategiesUiKt.strategiesTabContent(this.state);
        }
    }
}
