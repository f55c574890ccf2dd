/*
 * Lets a no-argument invoke run one of four handlers on a stored object, an int index and two more
 * stored values. The first constructor fixes kind 0, the last fixes kind 3, and the middle one
 * takes the kind from its caller for cases 1 and 2. The index reaches the handler unchanged in
 * every case.
 */
package fun.harshit.keelmoney.markets.ui;

import H1.t3;

import fun.harshit.keelmoney.markets.data.PDash;
import fun.harshit.keelmoney.markets.data.PPanel;

/**
 * No-argument callbacks bound to a value, an index and two more values;
 * {@code kind} selects the handler and how the stored values are cast.
 */
public final class PanelRenderThunk implements W1.a_2 {
    public final int kind;
    public final Object first;
    public final int index;
    public final Object second;
    public final Object third;

    /**
     * Fixes kind 0, which passes the fields to restoreDashboard in constructor order.
     */
    public PanelRenderThunk(PDash dash, int index, L.j0 second, L.j0 third) {
        this.kind = 0;
        this.first = dash;
        this.index = index;
        this.second = second;
        this.third = third;
    }

    /**
     * The PPanel goes to third and the last value to second, the reverse of the parameter order.
     * Cases 1 and 2 read this layout; case 1 casts source to PDash and case 2 casts it to String,
     * so the type of source must match the kind passed in k.
     */
    public PanelRenderThunk(Object source, int d, PPanel ann, L.j0 use, int k) {
        this.kind = k;
        this.first = source;
        this.index = d;
        this.third = ann;
        this.second = use;
    }

    /**
     * Fixes kind 3, which has no case of its own and reaches the default branch; removeRule gets
     * the fields in constructor order.
     */
    public PanelRenderThunk(Rule rule, V.x_2 conditions, int index, t3 third) {
        this.kind = 3;
        this.first = rule;
        this.second = conditions;
        this.index = index;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return PlotUiKt$PlotHome$13.restoreDashboard((PDash) this.first, this.index, (L.j0) this.second, (L.j0) this.third);
            case 1: {
                PPanel panel = (PPanel) this.third;
                return PlotUiKt$PlotHome$2$1$renderPanel$1.duplicatePanel((PDash) this.first, this.index, panel, (L.j0) this.second);
            }
            case 2:
                return PlotUiKt$PlotHome$2$1$renderPanel$1.undoPanelDelete((String) this.first, this.index, (PPanel) this.third, (L.j0) this.second);
            default: {
                V.x_2 conditions = (V.x_2) this.second;
                return RuleBuilderKt$RuleBuilder$2$1$1$1$1$3.removeRule((Rule) this.first, conditions, this.index, (t3) this.third);
            }
        }
    }
}
