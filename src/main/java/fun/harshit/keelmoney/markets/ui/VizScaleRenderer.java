/*
 * Two-argument callback that passes a captured PData, key, threshold, scale and size to
 * PlotVizBKt.vizBGauge for selector 0 or vizBGauge2 for any other value, followed by the call's
 * two arguments.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;

public final class VizScaleRenderer implements W1.e_2 {
    public final int selector;
    public final PData data;
    public final String key;
    /**
     * This is a boxed Double that may be null. It reaches the target unchanged because nothing
     * here unboxes it.
     */
    public final Double threshold;
    public final float scale;
    public final int size;

    public VizScaleRenderer(PData data, String key, Double threshold, float scale, int size, int selector) {
        this.selector = selector;
        this.data = data;
        this.key = key;
        this.threshold = threshold;
        this.scale = scale;
        this.size = size;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // The casts happen inside each case, so a null second argument throws on unboxing in
        // either branch.
        switch (this.selector) {
            case 0: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return PlotVizBKt.vizBGauge(this.data, this.key, this.threshold, this.scale, this.size, composer, changed);
            }
            default: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return PlotVizBKt.vizBGauge2(this.data, this.key, this.threshold, this.scale, this.size, composer, changed);
            }
        }
    }
}
