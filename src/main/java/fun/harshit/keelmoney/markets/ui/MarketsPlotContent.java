/*
 * Captures a list together with a W1.c_2 callback and a W1.a_2 action. On each two-argument
 * invoke, these are forwarded unchanged with the flags, obj cast to L.m_2 and arg cast to Integer.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

// The ordinal picks which function invoke delegates to.
public final class MarketsPlotContent implements W1.e_2 {

    public final List list;

    public final W1.c_2 callback;

    public final W1.a_2 action;

    public final int flags;

    public final int ordinal;

    public MarketsPlotContent(List list, W1.c_2 callback, W1.a_2 action, int flags, int ordinal) {
        this.ordinal = ordinal;
        this.list = list;
        this.callback = callback;
        this.action = action;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.ordinal) {
            case 0:
                // Ordinal 0 goes to indicatorManagerContent; any other ordinal goes to
                // PlotUiKt.sourcesList with the same arguments.
                return MarketsKt.indicatorManagerContent(this.list, this.callback, this.action, this.flags, (L.m_2)obj, (Integer)arg);

            default:
                return PlotUiKt.sourcesList(this.list, this.callback, this.action, this.flags, (L.m_2)obj, (Integer)arg);

        }
    }
}
