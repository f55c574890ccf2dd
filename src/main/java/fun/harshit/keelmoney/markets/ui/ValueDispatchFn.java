/*
 * Binds a List to a kind so that a one-argument invoke can pass it, followed by the argument, to
 * sourceLabel, drawRadarChart or drawSeries.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class ValueDispatchFn implements W1.c_2 {
    public final int kind;
    public final List items;

    public ValueDispatchFn(int i, List list) {
        this.kind = i;
        this.items = list;
    }

    @Override
    public final Object invoke(Object o) {
        // Kind 0 needs a String argument, and every other kind needs a g0.f_2. Values above 1 go
        // to drawSeries.
        switch (kind) {
            case 0:
                return PlotUiKt$PanelEditor$1.sourceLabel(items, (String) o);
            case 1:
                return ChartsKt.drawRadarChart(items, (g0.f_2) o);
            default:
                return PlotVizAKt.drawSeries(items, (g0.f_2) o);
        }
    }
}
