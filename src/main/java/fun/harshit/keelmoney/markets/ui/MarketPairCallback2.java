/*
 * Composable two-argument callback that binds a title, an extra object and two ints. It routes the
 * call either to the markets hub, where extra must be a OneArgFunction, or to a visual item, where
 * extra must be a status String.
 */
package fun.harshit.keelmoney.markets.ui;

import L.Composer2;
import W1.OneArgFunction;
import W1.TwoArgFunction;

public final class MarketPairCallback2 implements TwoArgFunction {
    public final int kind;
    public final String title;
    public final Object extra;
    public final int flags;
    /**
     * Passed to both targets as a separate int next to flags; this class only stores and forwards
     * it.
     */
    public final int defaults;

    /**
     * Arguments arrive as title, flags, defaults, kind, extra. Because flags and defaults are both
     * int, swapping them at a call site compiles but changes behaviour.
     */
    public MarketPairCallback2(String title, int flags, int defaults, int kind, Object extra) {
        this.kind = kind;
        this.title = title;
        this.extra = extra;
        this.flags = flags;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        int flags = this.flags;
        String title = this.title;
        Object extra = this.extra;
        switch (kind) {
            case 0:
                Composer2 composer = (Composer2) composerArg;
                int changed = ((Integer) changedArg).intValue();
                OneArgFunction switchTo = (OneArgFunction) extra;
                return MarketBoardsKt.callMarketsHub(title, switchTo, flags, this.defaults, composer, changed);
            default:
                Composer2 composer2 = (Composer2) composerArg;
                int changed2 = ((Integer) changedArg).intValue();
                String status = (String) extra;
                return PlotVizAKt.vizAItem(title, status, flags, this.defaults, composer2, changed2);
        }
    }
}
