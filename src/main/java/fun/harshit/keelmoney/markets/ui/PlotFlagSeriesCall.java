/*
 * Holds the inputs of one plot panel so it can be recomposed later as a two-argument function of a
 * Composer2 and an Integer. invoke forwards the same eight stored values and those two arguments,
 * in the same order, to a PlotVizAKt function picked by kind. The four targets are the scatter,
 * bar, stacked and grouped plots. The branches differ only in their target, so the argument order
 * must stay in step with all four.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;
import functions.TwoArgFunction;
import runtime.Composer2;

import java.util.List;

public final class PlotFlagSeriesCall implements TwoArgFunction {
    // Selects which plot function the call is forwarded to.
    public final int kind;
    public final List series;
    public final boolean flag;
    public final PPanel panel;
    /**
     * The bounds are boxed Doubles and are passed on as is, so a null bound reaches the target
     * unchanged.
     */
    public final Double lowerBound;
    public final Double upperBound;
    public final List extras;
    public final float height;
    public final int changed;

    /**
     * kind is the last constructor argument though it is the first field.
     */
    public PlotFlagSeriesCall(List series, boolean flag, PPanel panel, Double lowerBound, Double upperBound, List extras, float height, int changed, int kind) {
        this.kind = kind;
        this.series = series;
        this.flag = flag;
        this.panel = panel;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.extras = extras;
        this.height = height;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object valueArg) {
        switch (kind) {
            case 0:
                {
                    // Each branch casts composerArg and unboxes valueArg, and a null valueArg
                    // throws NullPointerException before the plot function runs.
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    float height = this.height;
                    int changed = this.changed;
                    return PlotVizAKt.recomposeScatterPlot(series, flag, panel, lowerBound, upperBound, extras, height, changed, composer, intValue);
                }
            case 1:
                {
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    float height = this.height;
                    int changed = this.changed;
                    return PlotVizAKt.recomposeBarPlot(series, flag, panel, lowerBound, upperBound, extras, height, changed, composer, intValue);
                }
            case 2:
                {
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    float height = this.height;
                    int changed = this.changed;
                    return PlotVizAKt.recomposeStackedPlot(series, flag, panel, lowerBound, upperBound, extras, height, changed, composer, intValue);
                }
            // Any kind other than 0, 1 or 2 renders the grouped plot.
            default:
                {
                    Composer2 composer = (Composer2) composerArg;
                    int intValue = (Integer) valueArg;
                    float height = this.height;
                    int changed = this.changed;
                    return PlotVizAKt.recomposeGroupedPlot(series, flag, panel, lowerBound, upperBound, extras, height, changed, composer, intValue);
                }
        }
    }
}
