/*
 * Two-argument function with eight behaviours picked by variant. They range from a key-value write
 * through InsightsGlue.putKv to small fold steps over g_2 elements. Cases 2 and 3 run the same
 * code. Case 1 and the default return the first argument cast and ignore the second.
 */
package fun.harshit.keelmoney.markets;

import N1.g_2;
import N1.i_2;
import W1.e_2;
import h2.o0_2;

import m2.w_2;

public final class MarketsGlueFunction implements e_2 {
    public final int variant;

    public MarketsGlueFunction(int i) {
        this.variant = i;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                String key = (String) obj;
                String alt = (String) obj2;
                return InsightsGlue.putKv(key, alt);
            case 1:
                return (Boolean) obj;
            case 2:
                return ((i_2) obj).r((g_2) obj2);
            case 3:
                return ((i_2) obj).r((g_2) obj2);
            case 4:
                // Adds one to the first argument; a null or non-Integer value fails before the
                // addition.
                int intValue = ((Integer) obj).intValue();
                return Integer.valueOf(intValue + 1);
            case 5:
                // For an o0_2 element, a missing or non-Integer accumulator counts as 1. So a null
                // first argument yields 2, a 0 yields the element itself, and 4 yields 5; any
                // other element leaves the accumulator unchanged.
                g_2 element = (g_2) obj2;
                boolean z = element instanceof o0_2;
                Object element2 = obj;
                if (z) {
                    Integer num = element2 instanceof Integer ? (Integer) element2 : null;
                    int intValue2 = num != null ? num.intValue() : 1;
                    element2 = intValue2 == 0 ? element : Integer.valueOf(intValue2 + 1);
                }
                return element2;
            case 6:
                // Keeps the first o0_2 found: a non-null accumulator wins; otherwise the element
                // is returned if it is an o0_2, else null.
                o0_2 found = (o0_2) obj;
                g_2 element3 = (g_2) obj2;
                if (found != null) {
                    return found;
                }
                if (element3 instanceof o0_2) {
                    return (o0_2) element3;
                }
                return null;
            default:
                return (w_2) obj;
        }
    }
}
