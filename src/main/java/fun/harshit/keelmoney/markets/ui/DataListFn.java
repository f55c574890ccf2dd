/*
 * Captures a PData, a name, a list, a float scale and a size, then on invoke(comp, force) adds
 * those two call arguments and forwards all seven to one of two PlotVizBKt list panels.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PData;

import java.util.List;

/**
 * Composable list bodies with a float scale, taking (Composer, Integer).
 * kind 0 vizBListPanel, otherwise vizBListPanelAlt.
 */
public final class DataListFn implements W1.e_2 {
    public final int kind;
    public final PData data;
    public final String name;
    public final List items;
    public final float scale;
    public final int size;

    public DataListFn(PData data, String name, List items, float scale, int size, int kind) {
        this.kind = kind;
        this.data = data;
        this.name = name;
        this.items = items;
        this.scale = scale;
        this.size = size;
    }

    @Override
    public final Object invoke(Object comp, Object force) {
        switch (kind) {
            case 0:
                return PlotVizBKt.vizBListPanel(data, name, items, scale, size, (L.m_2) comp, (Integer) force);
            default:
                return PlotVizBKt.vizBListPanelAlt(data, name, items, scale, size, (L.m_2) comp, (Integer) force);
        }
    }
}
