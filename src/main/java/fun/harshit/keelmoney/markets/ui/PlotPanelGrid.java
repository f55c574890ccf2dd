/*
 * Two-argument callback that passes a captured PPanel and its PData to one of two PlotUiKt
 * functions: buildPanelBody for selector 0 and panelBodyContent otherwise. Both get the same six
 * captured values followed by the call's two arguments. Changing the selector changes only which
 * function is called, not its inputs.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;
import fun.harshit.keelmoney.markets.data.PPanel;

public final class PlotPanelGrid implements W1.e_2 {
    public final int selector;
    public final PPanel panel;
    public final PData data;
    public final float ratio;
    public final W1.a_2 first;
    public final W1.a_2 second;
    public final int depth;

    public PlotPanelGrid(PPanel panel, PData data, float ratio, W1.a_2 first, W1.a_2 second, int depth, int selector) {
        this.selector = selector;
        this.panel = panel;
        this.data = data;
        this.ratio = ratio;
        this.first = first;
        this.second = second;
        this.depth = depth;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // The casts run inside each case, so a wrong argument type or a null second argument fails
        // the same way whichever branch is taken.
        switch (this.selector) {
            case 0: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return PlotUiKt.buildPanelBody(this.panel, this.data, this.ratio, this.first, this.second, this.depth, composer, changed);
            }
            default: {
                L.m_2 composer = (L.m_2) arg0;
                int changed = (Integer) arg1;
                return PlotUiKt.panelBodyContent(this.panel, this.data, this.ratio, this.first, this.second, this.depth, composer, changed);
            }
        }
    }
}
