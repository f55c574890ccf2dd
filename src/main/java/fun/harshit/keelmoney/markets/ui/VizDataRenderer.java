/*
 * Two-argument callback that passes a captured PData, key, value list and index to
 * PlotVizBKt.vizBStats for selector 0 or vizBStats2 for anything else. Both targets receive
 * identical captured values and call arguments.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;

import java.util.List;

public final class VizDataRenderer implements W1.e_2 {
    public final int selector;
    public final PData data;
    public final String key;
    public final List values;
    public final int index;

    public VizDataRenderer(PData data, String key, List values, int index, int selector) {
        this.selector = selector;
        this.data = data;
        this.key = key;
        this.values = values;
        this.index = index;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.selector) {
            // The arguments are cast inside each case, so a wrong type fails only after the branch
            // is chosen, with the same ClassCastException either way.
            case 0: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return PlotVizBKt.vizBStats(this.data, this.key, this.values, this.index, composer, changed);
            }
            default: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return PlotVizBKt.vizBStats2(this.data, this.key, this.values, this.index, composer, changed);
            }
        }
    }
}
