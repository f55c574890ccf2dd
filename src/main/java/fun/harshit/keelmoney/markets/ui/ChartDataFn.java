/*
 * Holds every input of one chart draw and, when invoked with a g0.f_2 context, hands them with
 * that context to PlotVizBKt.drawChartData, so the draw can run later against whatever context the
 * caller supplies.
 */
package fun.harshit.keelmoney.markets.ui;

/**
 * Draws the chart data through PlotVizBKt.drawChartData with the captured values.
 */
public final class ChartDataFn implements W1.c_2 {
    /**
     * The arrays are kept by reference, so edits made to them after construction show up in later
     * draws.
     */
    public final double[] xValues;
    public final long timestamp;
    public final E0.U_2 format;
    public final String title;
    public final double[] yValues;
    public final double minValue;
    public final double maxValue;
    public final double start;
    public final double end;
    public final L.m1_2 range;
    public final L.g0_2 callback;

    public ChartDataFn(double[] xValues, long timestamp, E0.U_2 format, String title,
                       double[] yValues, double minValue, double maxValue, double start,
                       double end, L.m1_2 range, L.g0_2 callback) {
        this.xValues = xValues;
        this.timestamp = timestamp;
        this.format = format;
        this.title = title;
        this.yValues = yValues;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.start = start;
        this.end = end;
        this.range = range;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object ctx) {
        return PlotVizBKt.drawChartData(xValues, timestamp, format, title, yValues,
                minValue, maxValue, start, end, range, callback, (g0.f_2) ctx);
    }
}
