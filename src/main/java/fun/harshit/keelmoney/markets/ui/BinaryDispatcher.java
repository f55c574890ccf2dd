/*
 * Routes a two-argument call to one of three static handlers, fixed by the selector set at
 * construction; the captured target always goes first, followed by both call arguments in their
 * given order, each cast to the type its handler takes.
 */
package fun.harshit.keelmoney.markets.ui;

// Two-argument lambda holder; caseSelector picks which body runs.
public final class BinaryDispatcher implements W1.e_2 {
    public final int caseSelector;
    public final L.j0 target;

    public BinaryDispatcher(int caseSelector, L.j0 target) {
        this.caseSelector = caseSelector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object left, Object right) {
        // Selectors 0 and 1 have their own branches; any other value, such as 2 or -1, reaches the
        // default.
        switch (this.caseSelector) {
            case 0:
                String it = (String) left;
                String field = (String) right;
                return MarketBoardsKt$WatchlistPanel$3.addToWatchlist(this.target, it, field);
            case 1:
                p0.v_2 card = (p0.v_2) left;
                d0.e_2 scope = (d0.e_2) right;
                return StrategyBuilderKt$StrategyBuilder$1$1$3$6$1.onDrag(this.target, card, scope);
            default:
                String symbol = (String) left;
                String interval = (String) right;
                // The default casts target to L.g0_2, so a target of another runtime type throws
                // ClassCastException here.
                return MarketBoardsKt.onChartOpen((L.g0_2) this.target, symbol, interval);
        }
    }
}
