/*
 * Binds a PSeries, a label, optional min and max bounds, an item list and a count. On invoke it
 * forwards them, with the two incoming arguments, to the row handler for mode 0 or the legend
 * handler for any other mode. Both branches read the same fields in the same order.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PSeries;

import java.util.List;

public final class PlotSeriesFunction implements W1.e_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final PSeries series;

    public final String label;

    public final Double min;

    public final Double max;

    public final List items;

    public final int count;

    /**
     * min and max are boxed Doubles stored without checks, so either may be null and min is not
     * required to be below max.
     */
    public PlotSeriesFunction(PSeries series, String label, Double min, Double max, List items, int count, int mode) {
        this.mode = mode;
        this.series = series;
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
                // The first argument is cast to L.m_2 and the second is unboxed from Integer, so a
                // null second argument throws NullPointerException.
                L.m_2 composer = (L.m_2) object;
                int intValue = (Integer) object2;
                List items = this.items;
                int count = this.count;
                return PlotUiKt.restartSeriesRow(this.series, this.label, this.min, this.max, items, count, composer, intValue);
            default:
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                items = this.items;
                count = this.count;
                return PlotUiKt.restartSeriesLegend(this.series, this.label, this.min, this.max, items, count, composer, intValue);
        }
    }
}
