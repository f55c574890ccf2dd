/*
 * One-argument function with two separate uses chosen by variant. Variant 0 casts the argument to
 * d0.e_2 and calls initialWinStep. Any other value casts it to Win and calls onWindowChanged. In
 * that second branch the two m1_2 fields are cast to g0_2, so instances built for it need m1_2
 * values that are also g0_2.
 */
package fun.harshit.keelmoney.insights;

import L.g0_2;
import L.m1_2;
import W1.c_2;
import d0.e_2;

public final class InsightsPaneLambda implements c_2 {
    public final int variant;
    public final int index;
    public final m1_2 first;
    public final m1_2 second;

    /**
     * The last parameter, i2, is variant; the first, i, is the index passed to both calls.
     */
    public InsightsPaneLambda(int i, m1_2 callbackSlot, m1_2 callbackSlot2, int i2) {
        this.variant = i2;
        this.index = i;
        this.first = callbackSlot;
        this.second = callbackSlot2;
    }

    @Override // W1.c_2
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                e_2 onDrawBehind = (e_2) obj;
                return InsightsChartKt$InsightsChart$2$2$1.initialWinStep(this.index, this.first, this.second, onDrawBehind);
            default:
                Win value = (Win) obj;
                return InsightsTechnicalKt$TechnicalPane$1$1$7.onWindowChanged(this.index, (g0_2) this.first, (g0_2) this.second, value);
        }
    }
}
