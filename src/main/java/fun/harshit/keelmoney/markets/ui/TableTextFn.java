/*
 * Captures a PTable, a text and a size and, when invoked with comp and force, routes them to one
 * of four PlotUiKt pie bodies.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PTable;

/**
 * Composable table bodies taking (Composer, Integer).
 * kind 0 buildPieView, 1 buildPieDetail, 2 pieView, otherwise pieViewItem.
 */
public final class TableTextFn implements W1.e_2 {
    public final int kind;
    public final PTable table;
    public final String text;
    public final int size;

    /**
     * kind is the last parameter but is stored first; table, text and size are held exactly as
     * given.
     */
    public TableTextFn(PTable table, String text, int size, int kind) {
        this.kind = kind;
        this.table = table;
        this.text = text;
        this.size = size;
    }

    @Override
    public final Object invoke(Object comp, Object force) {
        // Kinds 0 to 2 are matched; 3 or any other value falls to pieViewItem, and all four share
        // one argument order.
        switch (kind) {
            case 0:
                return PlotUiKt.buildPieView(table, text, size, (L.m_2) comp,
                        (Integer) force);
            case 1:
                return PlotUiKt.buildPieDetail(table, text, size, (L.m_2) comp,
                        (Integer) force);
            case 2:
                return PlotUiKt.pieView(table, text, size, (L.m_2) comp, (Integer) force);
            default:
                return PlotUiKt.pieViewItem(table, text, size, (L.m_2) comp,
                        (Integer) force);
        }
    }
}
