/*
 * Holds a PData block's label, optional bounds, values, scale and count, and on invoke(comp,
 * force) forwards them plus both call arguments to PlotVizBKt.vizBDataBlock or its alternate.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;

import java.util.List;

/** Call site for PlotVizBKt.vizBDataBlock / vizBDataBlockAlt. kind 0 data block, 1 alt. */
public final class PlotVizDataFn implements W1.e_2 {
    public final int kind;
    public final PData data;
    public final String label;
    /**
     * The bounds are boxed Double and may be null; they reach the block unchanged.
     */
    public final Double minValue;
    public final Double maxValue;
    public final List values;
    public final float scale;
    public final int count;

    public PlotVizDataFn(PData data, String label, Double minValue,
                         Double maxValue, List values, float scale, int count,
                         int kind) {
        this.kind = kind;
        this.data = data;
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.values = values;
        this.scale = scale;
        this.count = count;
    }

    @Override
    public final Object invoke(Object comp, Object force) {
        // Only 0 selects the main block, so 1 and every other value render the alternate; comp
        // must be an L.m_2 and force an Integer.
        switch (kind) {
            case 0:
                return PlotVizBKt.vizBDataBlock(data, label, minValue, maxValue, values,
                        scale, count, (L.m_2) comp, (Integer) force);
            default:
                return PlotVizBKt.vizBDataBlockAlt(data, label, minValue, maxValue, values,
                        scale, count, (L.m_2) comp, (Integer) force);
        }
    }
}
