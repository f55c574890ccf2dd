/*
 * Packs a handler choice and two untyped captures into one object whose invoke() casts the
 * captures to the types that handler expects and calls it. Because first and second are plain
 * Object fields, the constructor checks nothing, and a wrong pairing of kind and arguments only
 * shows up as a ClassCastException when invoke() runs. Handlers for alert editing, boards, plots,
 * rule building and strategy building all pass through the same switch.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;
import fun.harshit.keelmoney.markets.data.PDash;
import fun.harshit.keelmoney.markets.data.PDs;
import fun.harshit.keelmoney.markets.data.PPanel;
import fun.harshit.keelmoney.markets.data.PaperLeg;
import fun.harshit.keelmoney.markets.data.PaperStrategy;
import fun.harshit.keelmoney.markets.data.PaperTrade;
import fun.harshit.keelmoney.markets.data.SrvInd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A no-argument action on two captured values, picked by kind: 0 selectSecondInd,
 * 1 openRow, 2 openMacro, 3 bindChart, 4 pasteFromClipboard, 5 editPanel,
 * 6 selectDash, 7 restoreSource, 8 submitNumber, 9 pickFeed, 10 selectLeg,
 * 11 setDefaultSpan, 12 pickTrade, 13 pickIndicator, 14 toggleNodeSelection,
 * 15 replaceNodes, 16 duplicateNode, 17 initialBoard, 18 seriesChart,
 * 19 dismissGoLive, otherwise onStrategyClick.
 */
public final class CommandRouter implements W1.a_2 {
    /**
     * kind selects both the handler and the casts; values 0 to 19 each have a case, and every
     * other value goes to onStrategyClick.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Unlike most sibling classes, kind comes first here; callers must pass first and second in
     * the order each handler takes them, e.g. kind 3 wants an L.j0 and then an L.g0_2.
     */
    public CommandRouter(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // The casts to raw List and ArrayList are unchecked, so element types are not verified
        // here and a bad element fails only inside the handler.
        switch (kind) {
            case 0:
                return
                    MarketAlertsKt$CondEditor$1$1$3$1$10.selectSecondInd((CondDraft) first, (List) second);
            case 1:
                return
                    MarketBoardsKt$WatchlistPanel$3.openRow((W1.e_2) first, (J1.k_2) second);
            case 2:
                return
                    MarketExtrasKt$MacroStrip$2$1.openMacro((W1.e_2) first, (Macro) second);
            case 3:
                return
                    MarketsKt$ChartPanel$4.bindChart((L.j0) first, (L.g0_2) second);
            case 4:
                return
                    PlotUiKt$JsonSheet$1.pasteFromClipboard((Context) first, (L.j0) second);
            case 5:
                return
                    PlotUiKt$PlotHome$2$1$renderPanel$1.editPanel((PPanel) first, (L.j0) second);
            case 6:
                return
                    PlotUiKt$PlotToolbar$1.selectDash((W1.c_2) first, (PDash) second);
            case 7:
                return
                    PlotUiKt$SourcesSheet$2$1$1$1$1$2.restoreSource((W1.c_2) first, (PDs) second);
            case 8:
                return
                    RuleBuilderKt$OperandPicker$1$2.submitNumber((L.j0) first, (W1.c_2) second);
            case 9:
                return
                    RuleBuilderKt$OperandPicker$1$2.pickFeed((W1.c_2) first, (J1.s_2) second);
            case 10:
                return
                    StrategiesUiKt$LegTabs$1$1.selectLeg((W1.c_2) first, (PaperLeg) second);
            case 11:
                return
                    StrategiesUiKt$TradesChartPanel$3.setDefaultSpan((L.g0_2) first, (L.g0_2) second);
            case 12:
                return
                    StrategiesUiKt$TradesPanel$1.pickTrade((W1.c_2) first, (PaperTrade) second);
            case 13:
                return
                    StrategyBuilderKt$LibraryPicker$2.pickIndicator((W1.e_2) first, (SrvInd) second);
            case 14:
                return
                    StrategyBuilderKt$StrategyBuilder$1$1.toggleNodeSelection((GNode) first, (L.j0) second);
            // Kinds 15 and 16 call two methods of one holder class, both taking a V.x_2 first;
            // only the second argument's type tells them apart.
            case 15:
                return
                    StrategyBuilderKt$StrategyBuilder$1$1$3$10.replaceNodes((V.x_2) first, (P.c_2) second);
            case 16:
                return
                    StrategyBuilderKt$StrategyBuilder$1$1$3$10.duplicateNode((V.x_2) first, (GNode) second);
            case 17:
                return
                    MarketBoardsKt.initialBoard((MarketsStore) first, (ArrayList) second);
            case 18:
                return
                    PlotUiKt.seriesChart((L.f0_2) first, (L.f0_2) second);
            case 19:
                return
                    StrategiesUiKt.dismissGoLive((W1.a_2) first, (L.j0) second);
            // Any unmatched kind, such as 20 or -1, casts second to PaperStrategy, so a mistyped
            // kind fails on that cast instead of being ignored.
            default:
                return
                    StrategiesUiKt.onStrategyClick((W1.c_2) first, (PaperStrategy) second);
        }
    }
}
