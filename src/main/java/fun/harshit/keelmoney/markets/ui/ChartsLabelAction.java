/*
 * Captures a label, a list and a flags value into a two-argument W1.e_2 whose target is fixed by
 * the constructor that built it. invoke casts obj to L.m_2 and arg to Integer and appends them.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

// The axis picks which function invoke delegates to.
public final class ChartsLabelAction implements W1.e_2 {

    public final int axis;

    public final String label;

    public final List list;

    public final int flags;

    /**
     * Parameter order alone decides the target: putting the label first sets axis 1, which sends
     * invoke to legPnlPanel, so swapping the first two arguments changes the behaviour.
     */
    public ChartsLabelAction(String label, List list, int flags) {
        this.axis = 1;
        this.label = label;
        this.list = list;
        this.flags = flags;
    }

    public ChartsLabelAction(List list, String label, int flags) {
        this.axis = 0;
        this.list = list;
        this.label = label;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.axis) {
            case 0:
                return ChartsKt.recomposeLabeledChart(this.label, this.list, this.flags, (L.m_2)obj, (Integer)arg);

            default:
                return StrategiesUiKt.legPnlPanel(this.label, this.list, this.flags, (L.m_2)obj, (Integer)arg);

        }
    }
}
