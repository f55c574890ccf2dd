/*
 * Captures two lists, a PPanel, two boxed doubles, a scale and flags. invoke forwards them, with
 * obj cast to L.m_2 and arg cast to Integer, to one of two PlotVizAKt panel functions.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;

import java.util.List;

// The ordinal picks which function invoke delegates to.
public final class PlotVizPanelContent implements W1.e_2 {

    public final List list;

    public final PPanel panel;

    /**
     * Kept as Double rather than double, so either value may be null; it is handed on as is.
     */
    public final Double firstValue;

    public final Double secondValue;

    public final List list2;

    public final float scale;

    public final int flags;

    public final int ordinal;

    public PlotVizPanelContent(List list, PPanel panel, Double firstValue, Double secondValue, List list2, float scale, int flags, int ordinal) {
        this.ordinal = ordinal;
        this.list = list;
        this.panel = panel;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.list2 = list2;
        this.scale = scale;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.ordinal) {
            case 0:
                // Only ordinal 0 takes this branch; every other value takes
                // recomposePlotVizPanelAlt with the same arguments.
                return PlotVizAKt.recomposePlotVizPanel(this.list, this.panel, this.firstValue, this.secondValue, this.list2, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            default:
                return PlotVizAKt.recomposePlotVizPanelAlt(this.list, this.panel, this.firstValue, this.secondValue, this.list2, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

        }
    }
}
