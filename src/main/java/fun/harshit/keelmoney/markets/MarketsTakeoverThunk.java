/*
 * No-argument function that hands its captured c.i_2 holder to invoke$lambda$1 for variant 0 or
 * invoke$lambda$3 for any other variant, and returns the result.
 */
package fun.harshit.keelmoney.markets;

import W1.a_2;
import c.i_2;

public final class MarketsTakeoverThunk implements a_2 {
    public final int variant;
    public final i_2 holder;

    /**
     * The holder comes first and variant second, the reverse of the field order.
     */
    public MarketsTakeoverThunk(i_2 holder, int i) {
        this.variant = i;
        this.holder = holder;
    }

    @Override // W1.a_2
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return MarketsSectionKt$MarketsSettings$1$1$2.invoke$lambda$1(this.holder);
            default:
                return MarketsSectionKt$TakeoverScreen$1$1$2$1.invoke$lambda$3(this.holder);
        }
    }
}
