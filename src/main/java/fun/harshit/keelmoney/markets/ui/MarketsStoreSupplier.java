/*
 * No-argument supplier that builds a value from a captured MarketsStore. The selector picks one of
 * nine factories, and each receives the same store.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;

public final class MarketsStoreSupplier implements W1.a_2 {
    public final int selector;
    public final MarketsStore store;

    public MarketsStoreSupplier(MarketsStore store, int selector) {
        this.selector = selector;
        this.store = store;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 6 go to BacktestUiKt and 7 goes to MarketBoardsKt.
        switch (this.selector) {
            case 0:
                return BacktestUiKt.createSymbolState(this.store);
            case 1:
                return BacktestUiKt.createIntervalState(this.store);
            case 2:
                return BacktestUiKt.createFromState(this.store);
            case 3:
                return BacktestUiKt.createFeeState(this.store);
            case 4:
                return BacktestUiKt.createSideState(this.store);
            case 5:
                return BacktestUiKt.createStopState(this.store);
            case 6:
                return BacktestUiKt.createMarketState(this.store);
            case 7:
                return MarketBoardsKt.initialSub(this.store);
            // Selector 8 and any value not listed, negatives included, fall through to
            // MarketsKt.marketsStoreState.
            default:
                return MarketsKt.marketsStoreState(this.store);
        }
    }
}
