/*
 * Binds a list and an int flags value into a two-argument W1.e_2. Each invoke casts obj to L.m_2
 * and arg to Integer, then forwards all four values to one of two ChartsKt functions.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

// The ordinal picks which function invoke delegates to.
public final class ChartsDispatch implements W1.e_2 {

    public final int ordinal;

    public final List list;

    public final int flags;

    public ChartsDispatch(List list, int flags, int ordinal) {
        this.ordinal = ordinal;
        this.list = list;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.ordinal) {
            case 0:
                return ChartsKt.recomposeListChart(this.list, this.flags, (L.m_2)obj, (Integer)arg);

            default:
                return ChartsKt.recomposeListChartAlt(this.list, this.flags, (L.m_2)obj, (Integer)arg);

        }
    }
}
