/*
 * One-argument callback that casts its argument to g0.f_2 and passes it last to
 * PlotVizBKt.vizBRadar, after nine captured values. Unlike the other selector classes here, the
 * selector is not switched on. It is forwarded as vizBRadar's first argument, so its meaning lies
 * in that function.
 */
package fun.harshit.keelmoney.markets.ui;

public final class VizRadarRenderer implements W1.c_2 {
    public final int selector;
    public final E0.U_2 style;
    public final VizBRadarData radar;
    public final double x;
    public final String label;
    public final double min;
    public final double max;
    public final L.m1_2 range;
    public final L.j0 state;

    public VizRadarRenderer(int selector, E0.U_2 style, VizBRadarData radar, double x, String label, double min, double max, L.m1_2 range, L.j0 state) {
        this.selector = selector;
        this.style = style;
        this.radar = radar;
        this.x = x;
        this.label = label;
        this.min = min;
        this.max = max;
        this.range = range;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg) {
        g0.f_2 drawScope = (g0.f_2) arg;
        // These locals are plain copies of fields and change nothing. min and max are forwarded
        // without any ordering check in this class.
        VizBRadarData viz = this.radar;
        double maxValue = this.max;
        L.m1_2 cb = this.range;
        return PlotVizBKt.vizBRadar(this.selector, this.style, viz, this.x, this.label, this.min, maxValue, cb, this.state, drawScope);
    }
}
