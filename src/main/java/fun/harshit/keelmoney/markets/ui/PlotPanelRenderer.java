/*
 * Two-argument callback with no branching. It captures fifteen values and on every invoke passes
 * them, followed by the call's two arguments, to PlotUiKt.PlotPanelCard2. The five W1.a_2 handlers
 * and the index pair are kept exactly as given, so each invoke reuses the same handler objects and
 * range.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PDs;
import fun.harshit.keelmoney.markets.data.PPanel;

public final class PlotPanelRenderer implements W1.e_2 {
    public final PPanel panel;
    public final PDs data;
    public final String label;
    public final int period;
    public final long timestamp;
    public final boolean visible;
    public final boolean dense;
    public final boolean animated;
    public final W1.a_2 onTap;
    public final W1.a_2 onLongPress;
    public final W1.a_2 onHover;
    public final W1.a_2 onScroll;
    public final W1.a_2 onFocus;
    public final int startIndex;
    public final int endIndex;

    public PlotPanelRenderer(PPanel panel, PDs data, String label, int period, long timestamp, boolean visible, boolean dense, boolean animated, W1.a_2 onTap, W1.a_2 onLongPress, W1.a_2 onHover, W1.a_2 onScroll, W1.a_2 onFocus, int startIndex, int endIndex) {
        this.panel = panel;
        this.data = data;
        this.label = label;
        this.period = period;
        this.timestamp = timestamp;
        this.visible = visible;
        this.dense = dense;
        this.animated = animated;
        this.onTap = onTap;
        this.onLongPress = onLongPress;
        this.onHover = onHover;
        this.onScroll = onScroll;
        this.onFocus = onFocus;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        L.m_2 composer = (L.m_2) arg0;
        int changed = (Integer) arg1;
        // startIndex and endIndex are copied to locals and passed as the last two captured
        // arguments, just before the call's own two.
        int i = this.startIndex;
        int i2 = this.endIndex;
        // Five consecutive parameters share the W1.a_2 type and three are int. Reordering them
        // would compile yet wire the wrong handler or index, so this order must stay aligned with
        // PlotPanelCard2's parameters.
        return PlotUiKt.PlotPanelCard2(this.panel, this.data, this.label, this.period, this.timestamp, this.visible, this.dense, this.animated, this.onTap, this.onLongPress, this.onHover, this.onScroll, this.onFocus, i, i2, composer, changed);
    }
}
