/*
 * Captures a PLine, a visibility flag, a label, an optional min and max, a value list, a width, a
 * timestamp and a count, and replays them into one of two PlotVizBKt blocks each time invoke(comp,
 * force) is called.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PLine;

import java.util.List;

/** Call site for PlotVizBKt.vizBLineBlock / vizBSparkBlock. kind 0 line, 1 spark. */
public final class LineDataFn implements W1.e_2 {
    public final int kind;
    public final PLine line;
    public final boolean visible;
    public final String label;
    /**
     * minValue and maxValue are boxed Double, so either can be null and is passed on as is.
     */
    public final Double minValue;
    public final Double maxValue;
    public final List values;
    public final float width;
    public final long timestamp;
    public final int count;

    public LineDataFn(PLine line, boolean visible, String label, Double minValue,
                      Double maxValue, List values, float width, long timestamp,
                      int count, int kind) {
        this.kind = kind;
        this.line = line;
        this.visible = visible;
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.values = values;
        this.width = width;
        this.timestamp = timestamp;
        this.count = count;
    }

    @Override
    public final Object invoke(Object comp, Object force) {
        // Both calls share one argument order; any kind other than 0 draws the spark block.
        switch (kind) {
            case 0:
                return PlotVizBKt.vizBLineBlock(line, visible, label, minValue, maxValue,
                        values, width, timestamp, count, (L.m_2) comp, (Integer) force);
            default:
                return PlotVizBKt.vizBSparkBlock(line, visible, label, minValue, maxValue,
                        values, width, timestamp, count, (L.m_2) comp, (Integer) force);
        }
    }
}
