/*
 * Turns a two-argument call into a call to openChartSub by putting three bound values in front of
 * the two arguments.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;

public final class MarketsHubPairFn implements W1.e_2 {
    public final MarketsStore markets;
    public final W1.c_2 handler;
    public final L.j0 scope;

    public MarketsHubPairFn(L.j0 scope, MarketsStore markets, W1.c_2 handler) {
        this.markets = markets;
        this.handler = handler;
        this.scope = scope;
    }

    /**
     * Both arguments must be Strings and go last, after markets, handler and scope. The
     * constructor's scope-first order has no effect on the order of the call.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        String first = (String) o;
        String second = (String) o1;
        W1.c_2 handler = this.handler;
        L.j0 j = this.scope;
        return MarketBoardsKt$MarketsHub$4$3.openChartSub(this.markets, handler, j, first, second);
    }
}
