/*
 * Holds a PSeries, a name, range bounds, items and a size, and forwards them with the comp and
 * force arguments to a gauge or range builder in PlotUiKt.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PSeries;

import java.util.List;

/**
 * Composable series bodies with a value range, taking (Composer, Integer).
 * kind 0 buildGaugeView, otherwise buildRangeView.
 */
public final class SeriesRangeFn implements W1.e_2 {
    public final int kind;
    public final PSeries series;
    public final String name;
    /**
     * The bounds are primitive doubles, so they cannot be null, and their order relative to each
     * other is not checked here.
     */
    public final double minValue;
    public final double maxValue;
    public final List items;
    public final int size;

    public SeriesRangeFn(PSeries series, String name, double minValue, double maxValue,
                         List items, int size, int kind) {
        this.kind = kind;
        this.series = series;
        this.name = name;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.items = items;
        this.size = size;
    }

    @Override
    public final Object invoke(Object comp, Object force) {
        // Any kind other than 0 builds the range view.
        switch (kind) {
            case 0:
                return PlotUiKt.buildGaugeView(series, name, minValue, maxValue, items, size, (L.m_2) comp, (Integer) force);
            default:
                return PlotUiKt.buildRangeView(series, name, minValue, maxValue, items, size, (L.m_2) comp, (Integer) force);
        }
    }
}
