/*
 * Places the cells that GridMeasurePolicy measured, one row after another, at fixed column
 * offsets. rows holds one list of placeables per row, and rowHeights holds the matching height at
 * the same index. rowHeights therefore needs at least rows.size() entries, or get throws.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class FlowLayoutPlacer implements W1.c_2 {
    public final ArrayList rows;
    public final ArrayList rowHeights;
    public final int itemSize;
    public final int rowSpacing;
    public final int gap;

    public FlowLayoutPlacer(ArrayList rows, ArrayList rowHeights, int itemSize, int rowSpacing, int gap) {
        this.rows = rows;
        this.rowHeights = rowHeights;
        this.itemSize = itemSize;
        this.rowSpacing = rowSpacing;
        this.gap = gap;
    }

    @Override
    public final Object invoke(Object scope) {
        t0.V_2 placementScope = (t0.V_2) scope;
        int rowIndex = 0;
        int y = 0;
        for (Object element : rows) {
            int row = rowIndex + 1;
            if (rowIndex < 0) K1.r_2.M();
            List chunk = (List) element;
            int colIndex = 0;
            for (Object element2 : chunk) {
                int col = colIndex + 1;
                if (colIndex < 0) K1.r_2.M();
                t0.W_2 p = (t0.W_2) element2;
                // GridMeasurePolicy passes cellWidth as rowSpacing and its base gap as gap, so
                // with cellWidth 146 and gap 8, column 2 sits at x = 2 × 154 = 308.
                int x = (rowSpacing + gap) * colIndex;
                t0.V_2.f(placementScope, p, x, y);
                colIndex = col;
            }
            // itemSize receives the row gap from GridMeasurePolicy, so each row starts below the
            // previous row's stored height plus that gap.
            y += ((Number) rowHeights.get(rowIndex)).intValue() + itemSize;
            rowIndex = row;
        }
        return J1.H_2.a;
    }
}
