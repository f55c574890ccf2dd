/*
 * Captures two lists, a boolean, a PPanel, a scale and a flags value. Each invoke replays them
 * into one of four PlotVizAKt functions chosen by ordinal, followed by obj cast to L.m_2 and arg
 * cast to Integer.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;

import java.util.List;

// The ordinal picks which function invoke delegates to.
public final class PlotVizBinding implements W1.e_2 {

    public final List list;

    public final boolean enabled;

    public final PPanel panel;

    public final List list2;

    public final float scale;

    public final int flags;

    public final int ordinal;

    /**
     * The ordinal is not checked. The values 0, 1 and 2 select the first three targets, and every
     * other value, including 3 or a negative number, selects recomposeVizBindingC.
     */
    public PlotVizBinding(List list, boolean enabled, PPanel panel, List list2, float scale, int flags, int ordinal) {
        this.ordinal = ordinal;
        this.list = list;
        this.enabled = enabled;
        this.panel = panel;
        this.list2 = list2;
        this.scale = scale;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.ordinal) {
            case 0:
                return PlotVizAKt.recomposeVizBinding(this.list, this.enabled, this.panel, this.list2, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            case 1:
                // All four branches pass the same arguments in the same order, so only the target
                // differs.
                return PlotVizAKt.recomposeVizBindingAlt(this.list, this.enabled, this.panel, this.list2, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            case 2:
                return PlotVizAKt.recomposeVizBindingB(this.list, this.enabled, this.panel, this.list2, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            default:
                return PlotVizAKt.recomposeVizBindingC(this.list, this.enabled, this.panel, this.list2, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

        }
    }
}
