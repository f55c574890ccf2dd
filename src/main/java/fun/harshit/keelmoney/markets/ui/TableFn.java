/*
 * Keeps a PTable and a size and, on invoke(comp, force), renders the table through one of two
 * PlotUiKt table bodies.
 */
package fun.harshit.keelmoney.markets.ui;

import fun.harshit.keelmoney.markets.data.PTable;

/**
 * Composable table bodies taking (Composer, Integer).
 * kind 0 tableView, otherwise tableViewAt.
 */
public final class TableFn implements W1.e_2 {
    public final int kind;
    public final PTable table;
    public final int size;

    public TableFn(PTable table, int size, int kind) {
        this.kind = kind;
        this.table = table;
        this.size = size;
    }

    @Override
    public final Object invoke(Object comp, Object force) {
        // Only 0 selects tableView; every other kind, 1 included, uses tableViewAt with the same
        // arguments.
        switch (kind) {
            case 0:
                return PlotUiKt.tableView(table, size, (L.m_2) comp, (Integer) force);
            default:
                return PlotUiKt.tableViewAt(table, size, (L.m_2) comp, (Integer) force);
        }
    }
}
