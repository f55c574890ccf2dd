/*
 * Forwards a Composer2 and the unboxed change flags, together with a stored body function and
 * stored flags, to one of three panels. Kind 0 selects the watchlist panel, kind 1 the macro
 * strip, and any other kind the market tools panel.
 */
package fun.harshit.keelmoney.markets.ui;

import L.Composer2;
import W1.TwoArgFunction;

public final class MarketCallback2 implements TwoArgFunction {
    public final int kind;
    public final int flags;
    public final TwoArgFunction body;

    /**
     * Parameters arrive as flags, kind, body, which is not the field order, so call sites must
     * follow this signature.
     */
    public MarketCallback2(int flags, int kind, TwoArgFunction body) {
        this.kind = kind;
        this.body = body;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        TwoArgFunction body = this.body;
        int flags = this.flags;
        Composer2 composer = (Composer2) composerArg;
        int changed = ((Integer) changedArg).intValue();
        switch (kind) {
            case 0:
                return MarketBoardsKt.callWatchlistPanel(body, flags, composer, changed);
            case 1:
                return MarketExtrasKt.callMacroStrip(body, flags, composer, changed);
            default:
                return MarketExtrasKt.callMarketToolsPanel(body, flags, composer, changed);
        }
    }
}
