/*
 * No-argument function holding two Object captures whose types depend on variant. For 0, target is
 * a j0 and argument a String. For any other value, argument is a c_2 and target a MarketsTile.
 */
package fun.harshit.keelmoney.markets;

import L.j0;
import W1.a_2;
import W1.c_2;

public final class MarketsSectionThunk implements a_2 {
    public final int variant;
    public final Object argument;
    public final Object target;

    public MarketsSectionThunk(int i, Object obj, Object obj2) {
        this.variant = i;
        this.argument = obj;
        this.target = obj2;
    }

    @Override // W1.a_2
    public final Object invoke() {
        // The casts happen only in invoke, so an instance built with the wrong types for its
        // variant fails here with ClassCastException, not in the constructor.
        switch (this.variant) {
            case 0:
                return ComposableSingletons$MarketsSectionKt$5$1.invoke$lambda$6$lambda$1((j0) this.target, (String) this.argument);
            default:
                return MarketsSectionKt$MarketsTiles$1$1$4$1.invoke$lambda$0((c_2) this.argument, (MarketsTile) this.target);
        }
    }
}
