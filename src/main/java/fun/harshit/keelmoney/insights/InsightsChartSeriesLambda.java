/*
 * One-argument function that sends an e_2 value and five captured values to one of two functions,
 * chosen by variant. Variant 0 calls updateCrossIndex, and any other value calls crossStartIndex.
 * Both functions receive the captures in the same order, with the argument last.
 */
package fun.harshit.keelmoney.insights;

import L.f0_2;
import L.m1_2;
import W1.c_2;
import d0.e_2;
import p0.y_2;

public final class InsightsChartSeriesLambda implements c_2 {
    public final int variant;
    public final y_2 env;
    public final float size;
    public final m1_2 series1;
    public final f0_2 style;
    public final m1_2 series2;

    /**
     * The int parameter i sets variant, which is read only by the switch in invoke.
     */
    public InsightsChartSeriesLambda(float f, int i, f0_2 chartModel, m1_2 callbackSlot, m1_2 callbackSlot2, y_2 funnelData) {
        this.variant = i;
        this.env = funnelData;
        this.size = f;
        this.series1 = callbackSlot;
        this.style = chartModel;
        this.series2 = callbackSlot2;
    }

    @Override // W1.c_2
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                e_2 onDrawBehind = (e_2) obj;
                return InsightsChartKt$InsightsChart$2$2$1.updateCrossIndex(this.env, this.size, this.series1, this.style, this.series2, onDrawBehind);
            default:
                e_2 onDrawBehind2 = (e_2) obj;
                return InsightsChartKt$InsightsChart$2$4$1.crossStartIndex(this.env, this.size, this.series1, this.style, this.series2, onDrawBehind2);
        }
    }
}
