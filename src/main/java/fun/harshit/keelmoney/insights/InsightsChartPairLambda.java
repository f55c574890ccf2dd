/*
 * Captures six values and, when invoked with two arguments, forwards them with the captures to
 * panChart and returns its result. The first argument must be a v_2 and the second a Float, which
 * is unboxed. Any other type fails with ClassCastException, and a null second argument fails with
 * NullPointerException.
 */
package fun.harshit.keelmoney.insights;

import L.f0_2;
import L.m1_2;
import W1.e_2;
import p0.v_2;
import p0.y_2;

public final class InsightsChartPairLambda implements e_2 {
    public final y_2 env;
    public final float size;
    public final int index;
    public final f0_2 style;
    public final m1_2 first;
    public final m1_2 second;

    /**
     * The last parameter goes to env even though env is the first field, and panChart then
     * receives env first.
     */
    public InsightsChartPairLambda(float f, int i, f0_2 chartModel, m1_2 callbackSlot, m1_2 callbackSlot2, y_2 funnelData) {
        this.env = funnelData;
        this.size = f;
        this.index = i;
        this.style = chartModel;
        this.first = callbackSlot;
        this.second = callbackSlot2;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        v_2 pointerInput = (v_2) obj;
        float floatValue = ((Float) obj2).floatValue();
        m1_2 first = this.first;
        m1_2 second = this.second;
        return InsightsChartKt$InsightsChart$2$3$1.panChart(this.env, this.size, this.index, this.style, first, second, pointerInput, floatValue);
    }
}
