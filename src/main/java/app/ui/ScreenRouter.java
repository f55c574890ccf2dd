/*
 * Maps kind to one of fifteen screen or panel composables and calls it with index and the
 * composer. Kind 0 goes to FieldFactory.fieldRow and builds its flags from index instead of p2.
 * Kinds 1 to 13 pass index and changed through unmodified and return the callee's result. Every
 * other kind falls to MoneyHomeKt.moneyHomeRestart.
 */
package app.ui;

import fun.harshit.keelmoney.markets.sync.SyncSettingsKt;
import fun.harshit.keelmoney.markets.ui.BacktestUiKt;
import fun.harshit.keelmoney.markets.ui.MarketBoardsKt;
import fun.harshit.keelmoney.markets.ui.MarketExtrasKt;
import fun.harshit.keelmoney.markets.ui.MarketsKitKt;
import fun.harshit.keelmoney.markets.ui.MarketsKt;
import fun.harshit.keelmoney.markets.ui.PlotUiKt;
import fun.harshit.keelmoney.markets.ui.StrategiesUiKt;
import fun.harshit.keelmoney.ui.MoneyHomeKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScreenRouter implements Function2 {
    public final int index;
    public final int kind;

    /**
     * No range check is made, so kinds outside 0 to 13 reach the default branch.
     */
    public ScreenRouter(int index, int kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        L.m_2 composer = (L.m_2) p1;
        // The value is unboxed in each branch, so a null p2 throws NullPointerException for kind 1
        // and above; kind 0 never reads it.
        Integer changed = (Integer) p2;
        switch (kind) {
            case 0:
                {
                    // Here index acts as the changed flags, so index 2 is passed as a0(3). This
                    // branch returns Unit, not the callee's value.
                    FieldFactory.fieldRow(composer, L.d_2.a0(this.index | 1));
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    int intValue = changed;
                    return SyncSettingsKt.rerunSyncSettingsSection(this.index, composer, intValue);
                }
            case 2:
                {
                    int intValue = changed;
                    return BacktestUiKt.recomposeBacktestTab(this.index, composer, intValue);
                }
            case 3:
                {
                    int intValue = changed;
                    return MarketBoardsKt.callPortfolioPanel(this.index, composer, intValue);
                }
            case 4:
                {
                    int intValue = changed;
                    return MarketBoardsKt.callCalendarPanel(this.index, composer, intValue);
                }
            case 5:
                {
                    int intValue = changed;
                    return MarketExtrasKt.callTradeCalcCard(this.index, composer, intValue);
                }
            case 6:
                {
                    int intValue = changed;
                    return MarketExtrasKt.callLiquidationsFeed(this.index, composer, intValue);
                }
            case 7:
                {
                    int intValue = changed;
                    return MarketExtrasKt.callMarketClockCard(this.index, composer, intValue);
                }
            case 8:
                {
                    int intValue = changed;
                    return MarketExtrasKt.callFearGreedBar(this.index, composer, intValue);
                }
            case 9:
                {
                    // Kinds 8 and 9 both target the fear-greed bar but call different entry
                    // points: callFearGreedBar and fearGreedBarRestore.
                    int intValue = changed;
                    return MarketExtrasKt.fearGreedBarRestore(this.index, composer, intValue);
                }
            case 10:
                {
                    int intValue = changed;
                    return MarketsKitKt.relaunchPanelExpandButton(this.index, composer, intValue);
                }
            case 11:
                {
                    int intValue = changed;
                    return MarketsKt.marketsPanelContent(this.index, composer, intValue);
                }
            case 12:
                {
                    int intValue = changed;
                    return PlotUiKt.buildPlotHome(this.index, composer, intValue);
                }
            case 13:
                {
                    int intValue = changed;
                    return StrategiesUiKt.strategiesTab(this.index, composer, intValue);
                }
            // Negative kinds and kinds above 13 land here, so both 14 and -1 call
            // moneyHomeRestart.
            default:
                {
                    int intValue = changed;
                    return MoneyHomeKt.moneyHomeRestart(this.index, composer, intValue);
                }
        }
    }
}
