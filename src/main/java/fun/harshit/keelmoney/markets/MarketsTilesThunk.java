/*
 * No-argument function that passes one captured c_2 to one of four MarketsSectionKt functions
 * chosen by variant. Variants 0, 1 and 2 each select their own function, and any other value
 * selects the fourth. Nothing else is stored, so the chosen function receives only that one value.
 */
package fun.harshit.keelmoney.markets;

import W1.a_2;
import W1.c_2;

public final class MarketsTilesThunk implements a_2 {
    public final int variant;
    public final c_2 action;

    public MarketsTilesThunk(c_2 action, int i) {
        this.variant = i;
        this.action = action;
    }

    @Override // W1.a_2
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return MarketsSectionKt$MarketsTiles$1$1$1.invoke$lambda$0(this.action);
            case 1:
                return MarketsSectionKt$MarketsTiles$1$1$2.invoke$lambda$0(this.action);
            case 2:
                return MarketsSectionKt$MarketsTiles$1$1$3.invoke$lambda$0(this.action);
            default:
                return MarketsSectionKt$MarketsTiles$1$1$5$1.invoke$lambda$2$lambda$1(this.action);
        }
    }
}
