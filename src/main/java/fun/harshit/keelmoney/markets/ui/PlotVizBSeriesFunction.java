/*
 * Binds a PData, a label, optional bounds, an item list and a count. On invoke it forwards them,
 * with the two incoming arguments, to a range handler picked by mode: 0 bars, 1 line, 2 area, and
 * any other value scatter. All four branches pass the same six fields in the same order.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;

import java.util.List;

public final class PlotVizBSeriesFunction implements W1.e_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final PData data;

    public final String label;

    public final Double min;

    public final Double max;

    public final List items;

    public final int count;

    /**
     * min and max are boxed Doubles kept without checks, so either may be null. mode is stored
     * last and is not range-checked.
     */
    public PlotVizBSeriesFunction(PData data, String label, Double min, Double max, List items, int count, int mode) {
        this.mode = mode;
        this.data = data;
        this.label = label;
        this.min = min;
        this.max = max;
        this.items = items;
        this.count = count;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (mode) {
            case 0:
                // Casting the first argument to L.m_2 throws ClassCastException on a wrong type,
                // and unboxing the second from Integer throws NullPointerException when it is
                // null.
                L.m_2 composer = (L.m_2) object;
                int intValue = (Integer) object2;
                List items = this.items;
                int count = this.count;
                return PlotVizBKt.restartRangeBars(this.data, this.label, this.min, this.max, items, count, composer, intValue);
            case 1:
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                items = this.items;
                count = this.count;
                return PlotVizBKt.restartRangeLine(this.data, this.label, this.min, this.max, items, count, composer, intValue);
            case 2:
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                items = this.items;
                count = this.count;
                return PlotVizBKt.restartRangeArea(this.data, this.label, this.min, this.max, items, count, composer, intValue);
            default:
                // Any mode from 3 upward, or any negative mode, reaches the scatter handler.
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                items = this.items;
                count = this.count;
                return PlotVizBKt.restartRangeScatter(this.data, this.label, this.min, this.max, items, count, composer, intValue);
        }
    }
}
