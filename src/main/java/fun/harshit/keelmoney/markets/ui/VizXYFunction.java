/*
 * Captures the ten inputs for an XY visual: box, scale, axes, panel, callback, items, theme, an
 * optional threshold, labels and a title. On each invoke it casts the argument to g0.f_2 and
 * passes it last to the XY drawing handler. No value is checked at construction, and threshold is
 * a boxed Double that may be null.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;

import java.util.List;

public final class VizXYFunction implements W1.c_2 {

    public final VizABox box;

    public final E0.U_2 scale;

    public final VizAXY axes;

    public final PPanel panel;

    public final W1.c_2 callback;

    public final List items;

    public final L.m1_2 theme;

    public final Double threshold;

    public final List labels;

    public final String title;

    public VizXYFunction(VizABox box, E0.U_2 scale, VizAXY axes, PPanel panel, W1.c_2 callback, List items, L.m1_2 theme, Double threshold, List labels, String title) {
        this.box = box;
        this.scale = scale;
        this.axes = axes;
        this.panel = panel;
        this.callback = callback;
        this.items = items;
        this.theme = theme;
        this.threshold = threshold;
        this.labels = labels;
        this.title = title;
    }

    @Override
    public final Object invoke(Object object) {
        g0.f_2 context = (g0.f_2) object;
        List labels = this.labels;
        return PlotVizAKt.drawXY(this.box, this.scale, this.axes, this.panel, this.callback, this.items, this.theme, this.threshold, labels, this.title, context);
    }
}
