/*
 * Keeps four captured values in untyped slots plus a selector, and on invoke casts the slots back
 * to the types the chosen handler needs and calls it. The constructors with fixed signatures set
 * the selector themselves (14, 1, 7 and 12), while the two generic ones take it from the caller.
 * Which slot a value lands in depends on the constructor used, and each branch reads the slots in
 * its own order. A value must therefore sit in the slot its branch expects.
 */
package fun.harshit.keelmoney.markets.ui;

import H1.a3;
import H1.t3;

import fun.harshit.keelmoney.markets.MarketsStore;
import fun.harshit.keelmoney.markets.data.EconEvent;
import fun.harshit.keelmoney.markets.data.PDash;
import fun.harshit.keelmoney.markets.data.PDs;
import fun.harshit.keelmoney.markets.data.PaperStrategy;

import android.content.Context;
import android.view.View;

import java.util.List;

// No-argument lambda holder with four captured values; caseSelector picks which body runs.
public final class NullaryActionDispatcher implements W1.a_2 {
    /**
     * The slots are Object so one class can serve handlers with unrelated parameter types; the
     * casts in invoke throw ClassCastException if a slot holds a value of another type.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;
    public final int caseSelector;

    /**
     * Selector 14 has no case label of its own, so instances built here run the default branch.
     */
    public NullaryActionDispatcher(a3 primary, PaperStrategy secondary, L.j0 tertiary, L.g0_2 quaternary) {
        this.caseSelector = 14;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    public NullaryActionDispatcher(V.x_2 secondary, Saved primary, a3 quaternary, L.j0 tertiary) {
        this.caseSelector = 1;
        this.secondary = secondary;
        this.primary = primary;
        this.quaternary = quaternary;
        this.tertiary = tertiary;
    }

    public NullaryActionDispatcher(W1.c_2 primary, W1.a_2 quaternary, L.j0 tertiary, L.j0 secondary) {
        this.caseSelector = 7;
        this.primary = primary;
        this.quaternary = quaternary;
        this.tertiary = tertiary;
        this.secondary = secondary;
    }

    /**
     * This overload and the next share arity but map arguments differently: here the third
     * argument goes to quaternary and the fourth to tertiary. A call whose fourth argument is
     * statically an L.j0 binds here, since this overload is more specific. The same four values
     * can therefore end up in different slots depending on the static types at the call site.
     */
    public NullaryActionDispatcher(Object primary, Object secondary, Object quaternary, L.j0 tertiary, int caseSelector) {
        this.caseSelector = caseSelector;
        this.primary = primary;
        this.secondary = secondary;
        this.quaternary = quaternary;
        this.tertiary = tertiary;
    }

    /**
     * Here the second argument goes to tertiary and the third to secondary: passing (a, b, c, d,
     * 2) stores b in tertiary and c in secondary, so case 2 calls its handler with (a, c, d, b).
     */
    public NullaryActionDispatcher(Object primary, Object tertiary, Object secondary, Object quaternary, int caseSelector) {
        this.caseSelector = caseSelector;
        this.primary = primary;
        this.tertiary = tertiary;
        this.secondary = secondary;
        this.quaternary = quaternary;
    }

    public NullaryActionDispatcher(m2.c_2 primary, L.j0 tertiary, View quaternary, L.j0 secondary) {
        this.caseSelector = 12;
        this.primary = primary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 13 each have a case; 14 and any other value fall to the default. No fixed
        // constructor sets 0, 2 to 6, 8 to 11 or 13, so those selectors come only from the generic
        // constructors.
        switch (this.caseSelector) {
            case 0:
                Saved selected = (Saved) this.primary;
                return BacktestUiKt$BacktestTab$setupBlock$1$2$1$2.openEditor(selected, (L.j0) this.tertiary, (L.j0) this.secondary, (L.j0) this.quaternary);
            case 1:
                V.x_2 conds = (V.x_2) this.secondary;
                Saved removed = (Saved) this.primary;
                a3 scope = (a3) this.quaternary;
                L.j0 toDelete = (L.j0) this.tertiary;
                return BacktestUiKt$BacktestTab$setupBlock$1$2$1$2.deleteSaved(conds, removed, scope, toDelete);
            case 2:
                EconEvent e = (EconEvent) this.primary;
                Context ctx = (Context) this.secondary;
                a3 scope1 = (a3) this.quaternary;
                L.j0 onToggle = (L.j0) this.tertiary;
                return MarketBoardsKt$CalendarPanel$2$2.toggleReminder(e, ctx, scope1, onToggle);
            case 3:
                String sub = (String) this.primary;
                MarketsStore store = (MarketsStore) this.secondary;
                W1.c_2 scope2 = (W1.c_2) this.quaternary;
                L.j0 rows = (L.j0) this.tertiary;
                return MarketBoardsKt$MarketsHub$4$1.selectSub(sub, store, scope2, rows);
            case 4:
                String sym = (String) this.primary;
                MarketsStore store1 = (MarketsStore) this.secondary;
                String tf = (String) this.quaternary;
                L.j0 to = (L.j0) this.tertiary;
                // The handler order differs from the slot order: the store comes before the
                // symbol, and the L.j0 from tertiary comes before the string from quaternary.
                return MarketsKt$ChartPanel$4$12$1$1.setCtype(store1, sym, to, tf);
            case 5:
                MarketsStore store2 = (MarketsStore) this.primary;
                // Tertiary holds a String here, and in cases 8, 10 and 11 it holds an a3, a List
                // and a GNode. Only the all-Object constructor can store a non-L.j0 value in
                // tertiary, so these selectors must be built with it.
                String tf2 = (String) this.tertiary;
                L.g0_2 lo = (L.g0_2) this.secondary;
                L.g0_2 hi = (L.g0_2) this.quaternary;
                return MarketsKt$ChartPanel$4$8.resetChartView(store2, tf2, lo, hi);
            case 6:
                W1.c_2 strip = (W1.c_2) this.primary;
                String value = (String) this.secondary;
                W1.c_2 onMessage = (W1.c_2) this.quaternary;
                L.j0 busy = (L.j0) this.tertiary;
                return PlotUiKt$DetectSection$1$2$4.invokeFieldCallback(strip, value, onMessage, busy);
            case 7:
                W1.c_2 onBack = (W1.c_2) this.primary;
                W1.a_2 onDupe = (W1.a_2) this.quaternary;
                L.j0 showNew = (L.j0) this.tertiary;
                L.j0 showJson = (L.j0) this.secondary;
                return PlotUiKt$JsonSheet$1.importDashboard(onBack, onDupe, showNew, showJson);
            case 8:
                Context cx = (Context) this.primary;
                a3 scope3 = (a3) this.tertiary;
                PDash dash = (PDash) this.secondary;
                List panels = (List) this.quaternary;
                return PlotUiKt$JsonSheet$1.copyDashboardJson(cx, scope3, dash, panels);
            case 9:
                Context cx2 = (Context) this.primary;
                a3 scope4 = (a3) this.secondary;
                PDash active = (PDash) this.quaternary;
                L.j0 picking = (L.j0) this.tertiary;
                return PlotUiKt$PlotHome$2.copyDashAsJson(cx2, scope4, active, picking);
            case 10:
                W1.c_2 onBack2 = (W1.c_2) this.primary;
                List panels2 = (List) this.tertiary;
                t3 messageBanner = (t3) this.secondary;
                PDs ds = (PDs) this.quaternary;
                return PlotUiKt$SourcesSheet$2$1$1$1$1$2.removeSource(onBack2, panels2, messageBanner, ds);
            case 11:
                V.x_2 c = (V.x_2) this.primary;
                GNode node = (GNode) this.tertiary;
                PDef d = (PDef) this.secondary;
                String value2 = (String) this.quaternary;
                return StrategyBuilderKt$StrategyBuilder$1$1$3$10$1$4$1.setChoiceParam(c, node, d, value2);
            case 12:
                m2.c_2 logMessage = (m2.c_2) this.primary;
                L.j0 scope5 = (L.j0) this.tertiary;
                View view = (View) this.quaternary;
                L.j0 parent = (L.j0) this.secondary;
                return MarketsKitKt.onPullRefreshTriggered(logMessage, scope5, view, parent);
            case 13:
                PDash panel = (PDash) this.primary;
                return PlotUiKt.plotHome2((L.j0) this.tertiary, (L.j0) this.secondary, (L.j0) this.quaternary, panel);
            default:
                // The default casts match the first constructor's parameter types (a3,
                // PaperStrategy, L.j0, L.g0_2); that constructor is the one that sets selector 14.
                a3 button = (a3) this.primary;
                PaperStrategy color = (PaperStrategy) this.secondary;
                L.j0 index = (L.j0) this.tertiary;
                L.g0_2 scale = (L.g0_2) this.quaternary;
                return StrategiesUiKt.strategyDetailActions(button, color, index, scale);
        }
    }
}
