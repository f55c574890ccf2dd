/*
 * Binds a List and one more value to a kind so that a no-argument invoke can pass both to
 * replaceHoldings for kind 0 or to restoreWatchlist for any other kind.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class ListThunk implements W1.a_2 {
    public final int kind;
    public final List list;
    public final L.j0 scope;

    public ListThunk(List list, L.j0 j, int i) {
        this.kind = i;
        this.list = list;
        this.scope = j;
    }

    @Override
    public final Object invoke() {
        // Both handlers take scope first and the list second, the reverse of the constructor's
        // order. The list is passed as the same reference that the field holds.
        switch (kind) {
            case 0:
                {
                    List list2 = this.list;
                    return MarketBoardsKt$PortfolioPanel$2$3$1$1.replaceHoldings(this.scope, list2);
                }
            default:
                {
                    List list3 = this.list;
                    return MarketBoardsKt$WatchlistPanel$3$1$1.restoreWatchlist(this.scope, list3);
                }
        }
    }
}
