/*
 * No-argument callback that sends the store and the folded holder to one of two toggleFolded
 * handlers of the funding comparison view, chosen by kind.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;

import L.MutableState2;
import W1.NoArgFunction;

public final class StoreThunk implements NoArgFunction {
    /**
     * 0 uses the outer handler, and any other value uses the nested one.
     */
    public final int kind;
    public final MarketsStore store;
    public final MutableState2 folded;

    public StoreThunk(MarketsStore store, MutableState2 folded, int kind) {
        this.kind = kind;
        this.store = store;
        this.folded = folded;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return PlotUiKt$FundingCompare$3.toggleFolded(this.store, this.folded);
            default:
                return PlotUiKt$FundingCompare$3$2.toggleFolded(this.store, this.folded);
        }
    }
}
