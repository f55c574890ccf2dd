/*
 * Stores a PSeries with a name, a list and a size, and each invoke(comp, force) passes all six
 * values to one of three PlotUiKt bodies.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PSeries;

import java.util.List;

/**
 * Composable bodies taking (Composer, Integer).
 * kind 0 statView, 1 statView2, otherwise buildStatSummary.
 */
public final class SeriesListFn implements W1.e_2 {
    public final int kind;
    public final PSeries series;
    public final String name;
    public final List items;
    /**
     * size is forwarded without any check against the length of items.
     */
    public final int size;

    public SeriesListFn(PSeries series, String name, List items, int size, int kind) {
        this.kind = kind;
        this.series = series;
        this.name = name;
        this.items = items;
        this.size = size;
    }

    @Override
    public final Object invoke(Object comp, Object force) {
        // Kinds 0 and 1 pick the two stat views; 2 or any other value builds the summary, all with
        // the same argument order.
        switch (kind) {
            case 0:
                return PlotUiKt.statView(series, name, items, size, (L.m_2) comp,
                        (Integer) force);
            case 1:
                return PlotUiKt.statView2(series, name, items, size, (L.m_2) comp,
                        (Integer) force);
            default:
                return PlotUiKt.buildStatSummary(series, name, items, size, (L.m_2) comp,
                        (Integer) force);
        }
    }
}
