/*
 * Forwards two captured states to one of ten static handlers, always in the order first then
 * second, with no call argument of its own. Every branch reads both fields and nothing else. The
 * order of the pair at construction therefore decides which state each handler receives first.
 */
package fun.harshit.keelmoney.markets.ui;

// No-argument lambda holder capturing two states; caseSelector picks which body runs.
public final class NullaryPairDispatcher implements W1.a_2 {
    public final L.j0 first;
    public final L.j0 second;
    public final int caseSelector;

    public NullaryPairDispatcher(L.j0 first, L.j0 second, int caseSelector) {
        this.caseSelector = caseSelector;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 through 8 each have a case; 9 and every other value, including negatives,
        // run dismissAndInvoke. Both fields are typed L.j0, so no branch casts and any selector
        // value is type-correct.
        switch (this.caseSelector) {
            case 0:
                L.j0 e = this.first;
                return BacktestUiKt$BacktestTab$setupBlock$1$2$2.openRuling(e, this.second);
            case 1:
                L.j0 e2 = this.first;
                return BacktestUiKt$BacktestTab$setupBlock$1$2$2.openBuilding(e2, this.second);
            case 2:
                L.j0 open = this.first;
                return MarketsKt$IndicatorManager$2$1.openManager(open, this.second);
            case 3:
                L.j0 draftRaw = this.first;
                return MarketsKt$IndicatorManager$2$1.applyDraft(draftRaw, this.second);
            case 4:
                L.j0 adding = this.first;
                return PlotUiKt$PlotHome$2.createDashboard(adding, this.second);
            case 5:
                L.j0 adding2 = this.first;
                return PlotUiKt$PlotHome$2.addPanel(adding2, this.second);
            case 6:
                L.j0 addType = this.first;
                return PlotUiKt$PlotHome$2$1$12.addNewPanel(addType, this.second);
            case 7:
                L.j0 detail = this.first;
                return StrategiesUiKt$StrategiesTab$2$6.clearDetailAndSelection(detail, this.second);
            case 8:
                L.j0 showPicker = this.first;
                return StrategyBuilderKt$StrategyBuilder$1$1.clearSelection(showPicker, this.second);
            default:
                L.j0 showNew = this.first;
                return DsConfirmKt.dismissAndInvoke(showNew, this.second);
        }
    }
}
