/*
 * Captures a series and its baseline, a ratio, scale and axis values, a count, a start and end
 * pair, a list and an optional limit. On each invoke it casts the argument to g0.f_2 and hands it
 * to the series drawing handler after all ten captured values.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PaperSeries;

import java.util.List;

public final class PaperSeriesFunction implements W1.c_2 {

    public final PaperSeries series;

    public final double ratio;

    public final PaperSeries baseline;

    public final E0.U_2 scale;

    public final E0.Y_2 axis;

    public final int count;

    public final long start;

    public final long end;

    public final List items;

    public final Integer limit;

    /**
     * Stores the values unchecked: start and end are kept as given with no ordering enforced, and
     * limit is a boxed Integer that may be null.
     */
    public PaperSeriesFunction(PaperSeries series, double ratio, PaperSeries baseline, E0.U_2 scale, E0.Y_2 axis, int count, long start, long end, List items, Integer limit) {
        this.series = series;
        this.ratio = ratio;
        this.baseline = baseline;
        this.scale = scale;
        this.axis = axis;
        this.count = count;
        this.start = start;
        this.end = end;
        this.items = items;
        this.limit = limit;
    }

    @Override
    public final Object invoke(Object object) {
        g0.f_2 context = (g0.f_2) object;
        E0.Y_2 axis = this.axis;
        long end = this.end;
        List items = this.items;
        return DsExtraPaperKt.drawPaperSeries(this.series, this.ratio, this.baseline, this.scale, axis, this.count, this.start, end, items, this.limit, context);
    }
}
