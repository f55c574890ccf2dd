/*
 * Two-argument function that forwards an m_2, an unboxed Integer and three captured values (a long
 * key, a label String and an int limit) to one of three functions. Variant 0 calls
 * InsightsEventsKt.LegendDot$lambda$11, variant 1 calls StrategiesUiKt.LegendDot$lambda$1, and any
 * other value calls StrategiesUiKt.recomposeSmallChip. All three receive key, label and limit
 * first, then the two arguments.
 */
package fun.harshit.keelmoney.insights;

import L.m_2;
import W1.e_2;
import fun.harshit.keelmoney.markets.ui.StrategiesUiKt;

public final class InsightsStrategiesLambda implements e_2 {
    public final int variant;
    public final long key;
    public final String label;
    public final int limit;

    /**
     * Here the first int is limit and the second is variant, so new InsightsStrategiesLambda(3, 1,
     * k, s) gives limit 3 and variant 1.
     */
    public InsightsStrategiesLambda(int i, int i2, long j, String str) {
        this.variant = i2;
        this.key = j;
        this.label = str;
        this.limit = i;
    }

    /**
     * Fixes variant at 2, so instances built here reach only the default branch.
     */
    public InsightsStrategiesLambda(int i, String str, long j) {
        this.variant = 2;
        this.label = str;
        this.key = j;
        this.limit = i;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                m_2 composer2 = (m_2) obj;
                int intValue = ((Integer) obj2).intValue();
                String str = this.label;
                int i = this.limit;
                return InsightsEventsKt.LegendDot$lambda$11(this.key, str, i, composer2, intValue);
            case 1:
                m_2 composer22 = (m_2) obj;
                int intValue2 = ((Integer) obj2).intValue();
                long j = this.key;
                String str2 = this.label;
                int i2 = this.limit;
                return StrategiesUiKt.LegendDot$lambda$1(j, str2, i2, composer22, intValue2);
            default:
                m_2 composer23 = (m_2) obj;
                int intValue3 = ((Integer) obj2).intValue();
                long j2 = this.key;
                int i3 = this.limit;
                return StrategiesUiKt.recomposeSmallChip(j2, this.label, i3, composer23, intValue3);
        }
    }
}
