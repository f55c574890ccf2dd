/*
 * Two-argument composable callback invoked with a Composer2 and a boxed int of change flags. It
 * unpacks three generic captured objects according to kind and calls one of four UI functions: a
 * heat tile, an order flow panel, a visual panel or leg tabs. The stored flags are passed through
 * unchanged, next to the changed value from the call.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PerpRow;

import java.util.List;

import L.Composer2;
import W1.OneArgFunction;
import W1.TwoArgFunction;
import X.Modifier;

public final class MarketBoundCallback2 implements TwoArgFunction {
    /**
     * Kind 0 is the heat tile, 1 the order flow panel, 2 the visual panel, and any other value the
     * leg tabs. The types that first, second and third must hold depend on this value.
     */
    public final int kind;
    /**
     * Typed as Object so one class can carry differing argument triples. A mismatch with kind
     * shows up only as ClassCastException at invoke time.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int flags;

    public MarketBoundCallback2(Object first, Object second, Object third, int flags, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0:
                Composer2 composer = (Composer2) composerArg;
                // Unboxing throws NullPointerException if changedArg is null.
                int changed = ((Integer) changedArg).intValue();
                PerpRow perpRow = (PerpRow) this.first;
                Modifier modifier = (Modifier) this.second;
                OneArgFunction onSelect = (OneArgFunction) this.third;
                return MarketBoardsKt.callHeatTile(perpRow, modifier, onSelect, this.flags, composer, changed);
            case 1:
                Composer2 composer2 = (Composer2) composerArg;
                int changed2 = ((Integer) changedArg).intValue();
                String symbol = (String) this.first;
                String intv = (String) this.second;
                String text = (String) this.third;
                return MarketsKt.orderFlowPanelContent(symbol, intv, text, this.flags, composer2, changed2);
            case 2:
                Composer2 composer3 = (Composer2) composerArg;
                int changed3 = ((Integer) changedArg).intValue();
                List list = (List) this.first;
                String heading = (String) this.second;
                String text2 = (String) this.third;
                return PlotVizAKt.vizAPanel(list, heading, text2, this.flags, composer3, changed3);
            default:
                Composer2 composer4 = (Composer2) composerArg;
                int changed4 = ((Integer) changedArg).intValue();
                List legs = (List) this.first;
                String text3 = (String) this.second;
                OneArgFunction onIndexChange = (OneArgFunction) this.third;
                return StrategiesUiKt.legTabs(legs, text3, onIndexChange, this.flags, composer4, changed4);
        }
    }
}
