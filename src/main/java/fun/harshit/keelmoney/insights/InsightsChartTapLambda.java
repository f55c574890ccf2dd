/*
 * Two-argument function that casts its arguments to v_2 and d0.e_2, passes them after five
 * captured values to crossEndIndex, and returns the result.
 */
package fun.harshit.keelmoney.insights;

import L.f0_2;
import L.m1_2;
import d0.e_2;
import p0.v_2;
import p0.y_2;

/**
 * Implements W1.e_2 by its full name because the short name e_2 already refers to the imported
 * d0.e_2, which invoke uses for its second argument.
 */
public final class InsightsChartTapLambda implements W1.e_2 {
    public final y_2 env;
    public final float size;
    public final m1_2 first;
    public final f0_2 style;
    public final m1_2 second;

    public InsightsChartTapLambda(y_2 funnelData, float f, m1_2 callbackSlot, f0_2 chartModel, m1_2 callbackSlot2) {
        this.env = funnelData;
        this.size = f;
        this.first = callbackSlot;
        this.style = chartModel;
        this.second = callbackSlot2;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        v_2 pointerInput = (v_2) obj;
        e_2 onDrawBehind = (e_2) obj2;
        f0_2 style = this.style;
        m1_2 second = this.second;
        return InsightsChartKt$InsightsChart$2$4$1.crossEndIndex(this.env, this.size, this.first, style, second, pointerInput, onDrawBehind);
    }
}
