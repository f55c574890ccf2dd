/*
 * Binds a List, a scale and one more value so that a one-argument invoke can draw with
 * drawRingSegments for kind 0 or with drawPieSlices otherwise.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class VizFrameFn implements W1.c_2 {
    public final int kind;
    public final List items;

    public final double scale;
    public final L.m1_2 panel;

    public VizFrameFn(List list, double d, L.m1_2 slot, int i) {
        this.kind = i;
        this.items = list;
        this.scale = d;
        this.panel = slot;
    }

    @Override
    public final Object invoke(Object o) {
        // The cast happens before the switch, so an argument that is not a g0.f_2 fails for every
        // kind. Both calls pass the argument last.
        g0.f_2 drawContext = (g0.f_2) o;
        switch (kind) {
            case 0:
                return PlotVizBKt$vizBRing$2.drawRingSegments(items, scale, panel, drawContext);
            default:
                return PlotUiKt.drawPieSlices(items, scale, panel, drawContext);
        }
    }
}
