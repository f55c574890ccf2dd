/*
 * Binds the chart settings: an item list, visibility and enabled flags, a label, optional bounds,
 * axis labels, a width and a count. On invoke it passes them, with the two incoming arguments, to
 * the plot chart handler for mode 0 or the plot legend handler for every other mode. Both branches
 * copy the same fields into locals in the same order, so the two handlers receive identical
 * parameter lists.
 */
package fun.harshit.keelmoney.markets.ui;

import java.util.List;

public final class PlotUiFunction implements W1.e_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final List items;

    public final boolean visible;

    public final boolean enabled;

    public final String label;

    public final Double min;

    public final Double max;

    public final List labels;

    public final float width;

    public final int count;

    /**
     * mode is the last parameter. Values are stored as given, with no check that labels and items
     * match in size or that min is below max.
     */
    public PlotUiFunction(List items, boolean visible, boolean enabled, String label, Double min, Double max, List labels, float width, int count, int mode) {
        this.mode = mode;
        this.items = items;
        this.visible = visible;
        this.enabled = enabled;
        this.label = label;
        this.min = min;
        this.max = max;
        this.labels = labels;
        this.width = width;
        this.count = count;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (mode) {
            case 0:
                // The arguments arrive as Object. Casting the first to L.m_2 and unboxing the
                // second from Integer throws on a wrong type, or on a null second argument.
                L.m_2 composer = (L.m_2) object;
                int intValue = (Integer) object2;
                List items = this.items;
                boolean visible = this.visible;
                boolean enabled = this.enabled;
                String label = this.label;
                Double min = this.min;
                Double max = this.max;
                List labels = this.labels;
                float width = this.width;
                int count = this.count;
                return PlotUiKt.restartPlotChart(items, visible, enabled, label, min, max, labels, width, count, composer, intValue);
            default:
                // Reuses the locals declared in case 0, since all cases of a switch share one
                // scope.
                composer = (L.m_2) object;
                intValue = (Integer) object2;
                items = this.items;
                visible = this.visible;
                enabled = this.enabled;
                label = this.label;
                min = this.min;
                max = this.max;
                labels = this.labels;
                width = this.width;
                count = this.count;
                return PlotUiKt.restartPlotLegend(items, visible, enabled, label, min, max, labels, width, count, composer, intValue);
        }
    }
}
