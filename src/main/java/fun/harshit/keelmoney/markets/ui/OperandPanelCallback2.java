/*
 * Composable two-argument callback that pairs a generic target with a Callback and, by kind, calls
 * one of six content functions. These are the board body, pull-to-refresh, a keyed
 * launched-while-started wrapper, an HTML preview dialog, a trade detail dialog and a library
 * picker entry. The composer and change flags come from the call, while flags comes from
 * construction.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PaperTrade;

import J1.Callback;
import L.Composer2;
import W1.NoArgFunction;
import W1.OneArgFunction;
import W1.TwoArgFunction;

public final class OperandPanelCallback2 implements TwoArgFunction {
    public final int kind;
    /**
     * Its real type depends on kind: String for kinds 0 and 3, OneArgFunction for 1, Object[] for
     * 2, PaperTrade for 4, and NoArgFunction for any other kind.
     */
    public final Object target;
    /**
     * Cast to TwoArgFunction for kinds 0, 1, 2 and the default, and to NoArgFunction for kinds 3
     * and 4. The stored Callback must therefore implement the interface that matches its kind.
     */
    public final Callback callback;
    public final int flags;

    public OperandPanelCallback2(Object target, Callback callback, int flags, int kind) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Composer2 composer = (Composer2) composerArg;
        // Composer and changed are unpacked before the switch, so a wrong composer type or a null
        // changed value fails whatever the kind.
        int changed = ((Integer) changedArg).intValue();
        switch (kind) {
            case 0:
                String route = (String) this.target;
                TwoArgFunction body = (TwoArgFunction) this.callback;
                return MarketBoardsKt.callBoardBody(route, body, this.flags, composer, changed);
            case 1:
                OneArgFunction onRefresh = (OneArgFunction) this.target;
                TwoArgFunction content = (TwoArgFunction) this.callback;
                return MarketsKitKt.relaunchPullRefresh(onRefresh, content, this.flags, composer, changed);
            case 2:
                Object[] keys = (Object[]) this.target;
                TwoArgFunction content2 = (TwoArgFunction) this.callback;
                return MarketsKitKt.relaunchLaunchedWhileStarted(keys, content2, this.flags, composer, changed);
            case 3:
                String html = (String) this.target;
                NoArgFunction onDismiss = (NoArgFunction) this.callback;
                return PlotUiKt.previewDialog(html, onDismiss, this.flags, composer, changed);
            case 4:
                PaperTrade paperTrade = (PaperTrade) this.target;
                NoArgFunction onDismiss2 = (NoArgFunction) this.callback;
                return StrategiesUiKt.tradeDetailDialog(paperTrade, onDismiss2, this.flags, composer, changed);
            default:
                NoArgFunction onClick = (NoArgFunction) this.target;
                TwoArgFunction body2 = (TwoArgFunction) this.callback;
                return StrategyBuilderKt.LibraryPickerEntry(onClick, body2, this.flags, composer, changed);
        }
    }
}
