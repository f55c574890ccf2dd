/*
 * Binds a PData, a label, a width and a count. On invoke it hands them, with the two incoming
 * arguments, to one of six chart handlers chosen by mode: 0 bar, 1 line, 2 area, 3 scatter, 4
 * histogram, and any other value pie. Every branch passes the same four fields before the
 * arguments, so changing the mode changes only the handler.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;

public final class PlotVizBFunction implements W1.e_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final PData data;

    public final String label;

    public final float width;

    public final int count;

    /**
     * mode comes last and is not range-checked; a value such as 9 or -1 gives the pie chart
     * through the default branch.
     */
    public PlotVizBFunction(PData data, String label, float width, int count, int mode) {
        this.mode = mode;
        this.data = data;
        this.label = label;
        this.width = width;
        this.count = count;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (mode) {
            case 0:
                // The first argument is cast to L.m_2 and the second is unboxed from Integer; a
                // null second argument throws NullPointerException.
                L.m_2 composer = (L.m_2) object;
                int intValue = (Integer) object2;
                float width = this.width;
                int count = this.count;
                return PlotVizBKt.restartBarChart(this.data, this.label, width, count, composer, intValue);
            case 1:
                // Later cases assign the locals declared in case 0 instead of redeclaring them,
                // because all cases of a switch share one scope.
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                width = this.width;
                count = this.count;
                return PlotVizBKt.restartLineChart(this.data, this.label, width, count, composer, intValue);
            case 2:
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                width = this.width;
                count = this.count;
                return PlotVizBKt.restartAreaChart(this.data, this.label, width, count, composer, intValue);
            case 3:
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                width = this.width;
                count = this.count;
                return PlotVizBKt.restartScatterChart(this.data, this.label, width, count, composer, intValue);
            case 4:
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                width = this.width;
                count = this.count;
                return PlotVizBKt.restartHistogram(this.data, this.label, width, count, composer, intValue);
            default:
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                width = this.width;
                count = this.count;
                return PlotVizBKt.restartPieChart(this.data, this.label, width, count, composer, intValue);
        }
    }
}
