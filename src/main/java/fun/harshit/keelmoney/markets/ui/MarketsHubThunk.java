/*
 * Binds a MarketsStore, a String key and one more value so that a no-argument invoke can call
 * either selectBoard or toggleFoldAndSave on them. Which one runs is settled only by the
 * constructor that was chosen.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;

public final class MarketsHubThunk implements W1.a_2 {
    public final int kind;
    public final MarketsStore markets;
    public final String key;
    public final L.j0 scope;

    /**
     * Both constructors take the same three types and differ only in parameter order, and that
     * order fixes the kind: key first gives 0 and selectBoard, while markets first gives 1 and
     * toggleFoldAndSave.
     */
    public MarketsHubThunk(String key, MarketsStore markets, L.j0 scope) {
        this.kind = 0;
        this.key = key;
        this.markets = markets;
        this.scope = scope;
    }

    public MarketsHubThunk(MarketsStore markets, String key, L.j0 scope) {
        this.kind = 1;
        this.markets = markets;
        this.key = key;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                L.j0 scope = this.scope;
                String key = this.key;
                return MarketBoardsKt$MarketsHub$3$1$1.selectBoard(this.markets, key, scope);
            }
            // The constructors set kind to only 0 or 1, so this branch serves kind 1.
            default: {
                L.j0 scope = this.scope;
                return StrategiesUiKt$StrategyCard$3$2.toggleFoldAndSave(this.markets, this.key, scope);
            }
        }
    }
}
