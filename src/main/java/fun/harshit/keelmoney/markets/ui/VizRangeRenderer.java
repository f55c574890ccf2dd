/*
 * Two-argument callback that passes a captured PData, key, bounds, scale and depth to
 * PlotVizBKt.vizBRange for selector 0 or vizBRange2 otherwise, followed by the call's two
 * arguments.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;

public final class VizRangeRenderer implements W1.e_2 {
    public final int selector;
    public final PData data;
    public final String key;
    /**
     * This is a boxed Double, so null is allowed here. It reaches the target unchanged because
     * this class never unboxes it.
     */
    public final Double low;
    /**
     * Like low, this may be null, and this class does not compare the two bounds.
     */
    public final Double high;
    public final float scale;
    public final int depth;

    public VizRangeRenderer(PData data, String key, Double low, Double high, float scale, int depth, int selector) {
        this.selector = selector;
        this.data = data;
        this.key = key;
        this.low = low;
        this.high = high;
        this.scale = scale;
        this.depth = depth;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.selector) {
            case 0: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                // Both cases pass the same eight values in the same order, so only the function
                // differs.
                return PlotVizBKt.vizBRange(this.data, this.key, this.low, this.high, this.scale, this.depth, composer, changed);
            }
            default: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return PlotVizBKt.vizBRange2(this.data, this.key, this.low, this.high, this.scale, this.depth, composer, changed);
            }
        }
    }
}
