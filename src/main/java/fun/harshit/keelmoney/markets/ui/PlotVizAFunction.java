/*
 * Captures the box, scale, y axis, panel, bars, ratio, callback, theme and count needed to draw a
 * bar visual. On each invoke it casts the argument to g0.f_2 and passes it last to the bar drawing
 * handler, after those nine values in field order. The callback is handed on, not called here.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;

public final class PlotVizAFunction implements W1.c_2 {

    public final VizABox box;

    public final E0.U_2 scale;

    public final VizAY axis;

    public final PPanel panel;

    public final VizABars bars;

    public final double ratio;

    public final W1.c_2 callback;

    public final L.m1_2 theme;

    public final Integer count;

    public PlotVizAFunction(VizABox box, E0.U_2 scale, VizAY axis, PPanel panel, VizABars bars, double ratio, W1.c_2 callback, L.m1_2 theme, Integer count) {
        this.box = box;
        this.scale = scale;
        this.axis = axis;
        this.panel = panel;
        this.bars = bars;
        this.ratio = ratio;
        this.callback = callback;
        this.theme = theme;
        this.count = count;
    }

    @Override
    public final Object invoke(Object object) {
        g0.f_2 context = (g0.f_2) object;
        VizABars bars = this.bars;
        W1.c_2 callback = this.callback;
        L.m1_2 theme = this.theme;
        return PlotVizAKt.drawBars(this.box, this.scale, this.axis, this.panel, bars, this.ratio, callback, theme, this.count, context);
    }
}
