/*
 * Binds one V.x_2 value and an index so that a no-argument invoke can call removeStrategy for kind
 * 0 or removeCondition for any other kind.
 */
package fun.harshit.keelmoney.markets.ui;

public final class StatsThunk implements W1.a_2 {
    public final int kind;
    public final V.x_2 source;
    public final int index;

    /**
     * The index is the middle argument and the kind the last. Both cases pass source first, then
     * index.
     */
    public StatsThunk(V.x_2 x, int i, int i1) {
        this.kind = i1;
        this.source = x;
        this.index = i;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return BacktestUiKt$BacktestTab$setupBlock$1$1.removeStrategy(this.source, this.index);
            default:
                return MarketAlertsKt$MarketAlertsDialog$5.removeCondition(this.source, this.index);
        }
    }
}
