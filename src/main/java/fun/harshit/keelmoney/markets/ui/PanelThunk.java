/*
 * Maps a kind number to one of thirty static handlers, and each handler is called with the one
 * stored value and nothing else. Instances differ only in their kind and that value, and invoke
 * returns whatever the chosen handler returns.
 */
package fun.harshit.keelmoney.markets.ui;

/**
 * No-argument callbacks that only take a state holder; {@code kind} selects
 * the handler.
 */
public final class PanelThunk implements W1.a_2 {
    /**
     * Set once in the constructor. It alone decides the handler, because every case passes the
     * same scope.
     */
    public final int kind;
    public final L.j0 scope;

    /**
     * The kind comes first here. Swapping the two arguments will not compile, since an int cannot
     * stand in for the other parameter type.
     */
    public PanelThunk(int i, L.j0 j) {
        this.kind = i;
        this.scope = j;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            // Cases are numbered in runs by owning class: 0 to 4 call MarketBoardsKt classes, 5 to
            // 14 MarketsKt classes, 15 to 25 PlotUiKt classes, 26 and 27 RuleBuilderKt classes,
            // and 28 and the default call StrategiesUiKt$KillDialog$3$1. Renumbering a case
            // changes what every caller passing that number runs, and adding a case for 29 or
            // above takes that value away from the default branch.
            case 0:
                return MarketBoardsKt$CalendarPanel$2$2.setImpactLow(this.scope);
            case 1:
                return MarketBoardsKt$CalendarPanel$2$2$1.clearCountry(this.scope);
            case 2:
                return MarketBoardsKt$CryptoPanel$2$3.toggleSort(this.scope);
            case 3:
                return MarketBoardsKt$PortfolioPanel$2.openAddForm(this.scope);
            case 4:
                return MarketBoardsKt$PortfolioPanel$2.showAddForm(this.scope);
            case 5:
                return MarketsKt$ChartPanel$4.showPicker(this.scope);
            case 6:
                return MarketsKt$ChartPanel$4.hidePicker(this.scope);
            case 7:
                return MarketsKt$ChartPanel$4.showOptions(this.scope);
            case 8:
                return MarketsKt$ChartPanel$4.hideOptions(this.scope);
            case 9:
                return MarketsKt$ChartPanel$4.toggleMode(this.scope);
            case 10:
                return MarketsKt$ChartPanel$4.showSettings(this.scope);
            case 11:
                return MarketsKt$ChartPanel$4.hideSettings(this.scope);
            case 12:
                return MarketsKt$ChartPanel$4$12$1$2.clearSpreadWith(this.scope);
            case 13:
                return MarketsKt$IndicatorManager$2$1.showAddSheet(this.scope);
            case 14:
                return MarketsKt$IndicatorManager$2$1.hideAddSheet(this.scope);
            case 15:
                return PlotUiKt$PanelEditor$1$1$22.clearPanelRange(this.scope);
            case 16:
                return PlotUiKt$PlotHome$2.openSourcesDialog(this.scope);
            case 17:
                return PlotUiKt$PlotHome$2.openCustomRangeDialog(this.scope);
            case 18:
                return PlotUiKt$PlotHome$2.openDashEditor(this.scope);
            case 19:
                return PlotUiKt$PlotHome$2.openEditingDialog(this.scope);
            case 20:
                return PlotUiKt$PlotHome$2$1$12.openImportDialog(this.scope);
            case 21:
                return PlotUiKt$PlotPanelCard$3.expandFull(this.scope);
            case 22:
                return PlotUiKt$PlotToolbar$1.openMenu(this.scope);
            case 23:
                return PlotUiKt$PlotToolbar$1.closeMenu(this.scope);
            case 24:
                return PlotUiKt$SourcesSheet$2$1.addNewSource(this.scope);
            case 25:
                return PlotUiKt$SourcesSheet$2$1.clearEditing(this.scope);
            case 26:
                return RuleBuilderKt$OperandPicker$1$2.clearSelection(this.scope);
            case 27:
                return RuleBuilderKt$OperandPicker$1$2$1$7.clearCategory(this.scope);
            case 28:
                return StrategiesUiKt$KillDialog$3$1.clearCloseFlag(this.scope);
            // Kind 29 and any unlisted value, such as 30 or -1, land here, so an out-of-range kind
            // still runs setCloseFlag instead of failing.
            default:
                return StrategiesUiKt$KillDialog$3$1.setCloseFlag(this.scope);
        }
    }
}
