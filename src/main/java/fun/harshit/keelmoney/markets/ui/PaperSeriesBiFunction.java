/*
 * Defers a call to one of two series handlers, the chart handler for mode 0 and the table handler
 * for any other value. Each takes eleven captured values plus the two invoke arguments. Both
 * branches pass identical arguments in identical order and differ only in the target handler.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PaperSeries;

import java.util.List;

public final class PaperSeriesBiFunction implements W1.e_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final PaperSeries series;

    public final double threshold;

    public final List items;

    public final Integer count;

    public final W1.c_2 callback;

    public final X.q_2 options;

    public final float width;

    public final PaperSeries compareSeries;

    public final long start;

    public final int from;

    public final int to;

    /**
     * Stores every field and the mode without checking any value, so count may be null, and from
     * and to are kept exactly as given.
     */
    public PaperSeriesBiFunction(PaperSeries series, double threshold, List items, Integer count, W1.c_2 callback, X.q_2 options, float width, PaperSeries compareSeries, long start, int from, int to, int mode) {
        this.mode = mode;
        this.series = series;
        this.threshold = threshold;
        this.items = items;
        this.count = count;
        this.callback = callback;
        this.options = options;
        this.width = width;
        this.compareSeries = compareSeries;
        this.start = start;
        this.from = from;
        this.to = to;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int mode = this.mode;
        // The first argument is cast before the switch, so a wrong type fails the same way in both
        // modes.
        L.m_2 composer = (L.m_2) object;
        switch (mode) {
            case 0:
                // Unboxing the second argument throws NullPointerException when it is null.
                int intValue = (Integer) object2;
                return DsExtraPaperKt.restartSeriesChart(this.series, this.threshold, this.items, this.count, this.callback, this.options, this.width, this.compareSeries, this.start, this.from, this.to, composer, intValue);
            default:
                intValue = (Integer) object2;
                return DsExtraPaperKt.restartSeriesTable(this.series, this.threshold, this.items, this.count, this.callback, this.options, this.width, this.compareSeries, this.start, this.from, this.to, composer, intValue);
        }
    }
}
