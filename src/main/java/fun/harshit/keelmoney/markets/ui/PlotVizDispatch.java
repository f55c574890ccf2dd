/*
 * Holds a list, a boolean, a PPanel, two boxed doubles, a scale and flags. On invoke they are
 * forwarded, with obj cast to L.m_2 and arg cast to Integer, to one of six PlotVizAKt functions.
 * The ordinal alone chooses the function; the argument list is identical across branches.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PPanel;

import java.util.List;

// The ordinal picks which function invoke delegates to.
public final class PlotVizDispatch implements W1.e_2 {

    public final List list;

    public final boolean enabled;

    public final PPanel panel;

    /**
     * This is a boxed Double, so null can be stored. invoke passes it through without unboxing,
     * leaving any null handling to the target function.
     */
    public final Double firstValue;

    public final Double secondValue;

    public final float scale;

    public final int flags;

    public final int ordinal;

    /**
     * Ordinals 0 to 4 map one-to-one onto recomposeVizDispatch, Alt, B, C and D. Any other value,
     * such as 5 or -1, ends up in recomposeVizDispatchE.
     */
    public PlotVizDispatch(List list, boolean enabled, PPanel panel, Double firstValue, Double secondValue, float scale, int flags, int ordinal) {
        this.ordinal = ordinal;
        this.list = list;
        this.enabled = enabled;
        this.panel = panel;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.scale = scale;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.ordinal) {
            case 0:
                return PlotVizAKt.recomposeVizDispatch(this.list, this.enabled, this.panel, this.firstValue, this.secondValue, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            case 1:
                return PlotVizAKt.recomposeVizDispatchAlt(this.list, this.enabled, this.panel, this.firstValue, this.secondValue, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            case 2:
                return PlotVizAKt.recomposeVizDispatchB(this.list, this.enabled, this.panel, this.firstValue, this.secondValue, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            case 3:
                return PlotVizAKt.recomposeVizDispatchC(this.list, this.enabled, this.panel, this.firstValue, this.secondValue, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            case 4:
                return PlotVizAKt.recomposeVizDispatchD(this.list, this.enabled, this.panel, this.firstValue, this.secondValue, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

            default:
                return PlotVizAKt.recomposeVizDispatchE(this.list, this.enabled, this.panel, this.firstValue, this.secondValue, this.scale, this.flags, (L.m_2)obj, (Integer)arg);

        }
    }
}
