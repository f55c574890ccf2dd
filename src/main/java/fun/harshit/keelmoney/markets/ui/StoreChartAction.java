/*
 * Binds a MarketsStore, a symbol and a count holder into a no-argument callback. It zooms the
 * chart in for kind 0 and out for any other kind, and passes the same three values either way.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;
import functions.NoArgFunction;
import runtime.IntStateHolder;

public final class StoreChartAction implements NoArgFunction {
    // Selects zooming in or out.
    public final int kind;
    public final MarketsStore store;
    /**
     * This class hands the symbol to the handler together with store and does not check it for
     * null.
     */
    public final String symbol;
    public final IntStateHolder countState;

    public StoreChartAction(MarketsStore store, String symbol, IntStateHolder countState, int kind) {
        this.kind = kind;
        this.store = store;
        this.symbol = symbol;
        this.countState = countState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    IntStateHolder countState = this.countState;
                    return MarketsKt$ChartPanel$4$8$2.zoomIn(store, symbol, countState);
                }
            default:
                {
                    IntStateHolder countState = this.countState;
                    return MarketsKt$ChartPanel$4$8$2.zoomOut(store, symbol, countState);
                }
        }
    }
}
