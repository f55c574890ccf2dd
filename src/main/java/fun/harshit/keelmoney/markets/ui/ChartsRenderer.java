/*
 * Holds a series list with a colour, weight, flags and mask value. Each invoke replays them into
 * one of two ChartsKt chart functions, followed by obj cast to L.m_2 and arg cast to Integer.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

// The ordinal picks which function invoke delegates to.
public final class ChartsRenderer implements W1.e_2 {

    public final List list;

    public final long color;

    public final float weight;

    public final int flags;

    public final int mask;

    public final int ordinal;

    public ChartsRenderer(List list, long color, float weight, int flags, int mask, int ordinal) {
        this.ordinal = ordinal;
        this.list = list;
        this.color = color;
        this.weight = weight;
        this.flags = flags;
        this.mask = mask;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.ordinal) {
            case 0:
                // This branch serves ordinal 0 only; any other ordinal reaches recomposeChartAlt
                // with identical arguments.
                return ChartsKt.recomposeChart(this.list, this.color, this.weight, this.flags, this.mask, (L.m_2)obj, (Integer)arg);

            default:
                return ChartsKt.recomposeChartAlt(this.list, this.color, this.weight, this.flags, this.mask, (L.m_2)obj, (Integer)arg);

        }
    }
}
