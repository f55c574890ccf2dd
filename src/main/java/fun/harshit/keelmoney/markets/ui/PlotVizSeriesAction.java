/*
 * Binds a double and a PPanel with either a VizATl or a List, the type being set by which
 * constructor ran. invoke's single argument becomes the last parameter of the chosen PlotVizAKt
 * call.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;

import java.util.List;

// The axis picks which function invoke delegates to; source is a VizATl or a List.
public final class PlotVizSeriesAction implements W1.c_2 {

    public final int axis;

    public final double value;

    public final Object source;

    public final PPanel panel;

    public PlotVizSeriesAction(double value, List source, PPanel panel) {
        this.axis = 1;
        this.value = value;
        this.source = source;
        this.panel = panel;
    }

    public PlotVizSeriesAction(VizATl source, PPanel panel, double value) {
        this.axis = 0;
        this.source = source;
        this.panel = panel;
        this.value = value;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.axis) {
            case 0:
                // arg is cast to Integer and unboxed, so a null argument throws
                // NullPointerException and a non-Integer throws ClassCastException.
                return PlotVizAKt.recomposeVizSeries((VizATl)this.source, this.panel, this.value, ((Integer)arg).intValue());

            default:
                return PlotVizAKt.drawVizSeries(this.value, (List)this.source, this.panel, (VizAS)arg);

        }
    }
}
