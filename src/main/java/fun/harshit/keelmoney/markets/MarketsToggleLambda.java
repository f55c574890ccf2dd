/*
 * One-argument function with three uses chosen by variant. Variants 0 and 1 unbox a Boolean
 * argument and pass it, with owner cast to j0, to a settings function or to setStateFlag. Any
 * other value passes a String argument with owner cast to c_2. A null Boolean argument fails with
 * NullPointerException on unboxing.
 */
package fun.harshit.keelmoney.markets;

import L.j0;
import W1.c_2;

public final class MarketsToggleLambda implements c_2 {
    public final int variant;
    public final Object owner;

    public MarketsToggleLambda(Object obj, int i) {
        this.variant = i;
        this.owner = obj;
    }

    @Override // W1.c_2
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                boolean booleanValue = ((Boolean) obj).booleanValue();
                return MarketsSectionKt$MarketsSettings$1$1$1.invoke$lambda$6$lambda$5$lambda$3$lambda$2((j0) this.owner, booleanValue);
            case 1:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                return MarketsSectionKt.setStateFlag((j0) this.owner, booleanValue2);
            // owner must be a c_2 here, so instances for this branch are built with a different
            // kind of value than those for variants 0 and 1.
            default:
                String label = (String) obj;
                return MarketsSectionKt$MarketsPage$2$1$2.invoke$lambda$0((c_2) this.owner, label);
        }
    }
}
