/*
 * Binds a MarketsStore, a string and an L.j0 into a one-argument W1.c_2 whose argument type
 * depends on axis. Axis 0 expects a String, which goes to applyInput; any other axis expects a
 * List, which goes to chartPanelList.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.MarketsStore;

import java.util.List;

// The axis picks which function invoke delegates to.
public final class MarketsChartAction implements W1.c_2 {

    public final int axis;

    public final MarketsStore store;

    public final String text;

    public final L.j0 state;

    public MarketsChartAction(MarketsStore store, String text, L.j0 state, int axis) {
        this.axis = axis;
        this.store = store;
        this.text = text;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.axis) {
            case 0:
                return MarketsKt$ChartPanel$4.applyInput(this.store, this.text, this.state, (String)arg);

            default:
                return MarketsKt.chartPanelList(this.store, this.text, this.state, (List)arg);

        }
    }
}
