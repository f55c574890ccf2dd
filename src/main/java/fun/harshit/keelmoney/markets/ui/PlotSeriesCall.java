/*
 * Holds the label, data and panel of a plot, plus bounds, extra series, a height and an int value,
 * so the plot can be recomposed later. It does so as a two-argument function of a Composer2 and an
 * Integer. invoke forwards those eight values and both arguments, in one fixed order, to a target
 * picked by kind. The targets are the line, area and step plots in PlotVizAKt and the heatmap plot
 * in PlotVizBKt.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;
import fun.harshit.keelmoney.markets.data.PPanel;
import functions.TwoArgFunction;
import runtime.Composer2;

import java.util.List;

public final class PlotSeriesCall implements TwoArgFunction {
    // Selects which plot function the call is forwarded to.
    public final int kind;
    public final String label;
    public final PData data;
    public final PPanel panel;
    /**
     * These bounds can be null and are passed on without unboxing.
     */
    public final Double lowerBound;
    public final Double upperBound;
    public final List series;
    public final float height;
    public final int changed;

    public PlotSeriesCall(String label, PData data, PPanel panel, Double lowerBound, Double upperBound, List series, float height, int changed, int kind) {
        this.kind = kind;
        this.label = label;
        this.data = data;
        this.panel = panel;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.series = series;
        this.height = height;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object valueArg) {
        switch (kind) {
            case 0:
                {
                    // The composer cast and the unboxing of valueArg happen inside each branch,
                    // and a failure in either throws before any plot code runs.
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    float height = this.height;
                    int changed = this.changed;
                    return PlotVizAKt.recomposeLinePlot(label, data, panel, lowerBound, upperBound, series, height, changed, composer, intValue);
                }
            case 1:
                {
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    float height = this.height;
                    int changed = this.changed;
                    return PlotVizAKt.recomposeAreaPlot(label, data, panel, lowerBound, upperBound, series, height, changed, composer, intValue);
                }
            case 2:
                {
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    float height = this.height;
                    int changed = this.changed;
                    return PlotVizAKt.recomposeStepPlot(label, data, panel, lowerBound, upperBound, series, height, changed, composer, intValue);
                }
            // Every kind other than 0, 1 or 2, negatives included, goes to the heatmap, the only
            // branch that calls PlotVizBKt.
            default:
                {
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    float height = this.height;
                    int changed = this.changed;
                    return PlotVizBKt.recomposeHeatmapPlot(label, data, panel, lowerBound, upperBound, series, height, changed, composer, intValue);
                }
        }
    }
}
