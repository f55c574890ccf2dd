/*
 * Measures children into a grid. It picks a column count, gives every cell the same width, splits
 * the measured cells into rows of cols, takes each row's height as the largest c among its cells,
 * and adds row gaps. The rows and heights then go to FlowLayoutPlacer for placement. The column
 * count starts at spanCount, raised to 1 if lower, and drops when the width cannot hold that many
 * cellTarget-wide cells.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class GridMeasurePolicy implements t0.L_2 {
    public final boolean compact;
    public final int spanCount;

    public GridMeasurePolicy(int spanCount, boolean compact) {
        this.compact = compact;
        this.spanCount = spanCount;
    }

    @Override
    public final t0.M_2 f(t0.N_2 scope, List measurables, long constraints) {
        int baseGap = scope.P(SpacingScale.getSpacingB());
        int cellTarget = scope.P(compact ? 64 : 104);
        int cols = spanCount;
        if (cols < 1) cols = 1;
        // When Q0.b_2.d(constraints) is false, the width is what cols cells of cellTarget plus the
        // gaps between them would take; for example, 3 × 104 + 2 × 8 = 328.
        int maxWidth = Q0.b_2.d(constraints) ? Q0.b_2.h(constraints) : cellTarget * cols + baseGap * (cols - 1);
        // Fewer columns when the cells would not fit the width, but at least one.
        int possibleCols = (maxWidth + baseGap) / (cellTarget + baseGap);
        // For example, maxWidth 300, cellTarget 104 and baseGap 8 give 308 / 112 = 2, so a
        // spanCount of 3 drops to 2 columns.
        if (cols > possibleCols) cols = possibleCols;
        if (cols < 1) cols = 1;
        // The width is split evenly with integer division, (300 − 8) / 2 = 146, and any remainder
        // pixels are left unused.
        int cellWidth = (maxWidth - baseGap * (cols - 1)) / cols;
        if (cellWidth < 0) cellWidth = 0;
        int rowGap = scope.P(cols >= 3 ? SpacingScale.getSpacingC() : SpacingScale.getSpacingB());
        ArrayList<t0.W_2> measured = new ArrayList<>(K1.s_2.N(measurables, 10));
        Iterator iterator = measurables.iterator();
        while (iterator.hasNext()) {
            t0.K_2 m = (t0.K_2) iterator.next();
            long cellConstraints = Q0.c_2.b(cellWidth, cellWidth, 0, 12);
            measured.add(m.a(cellConstraints));
        }
        ArrayList rows = K1.q_2.X(measured, cols);
        ArrayList rowHeights = new ArrayList<>(K1.s_2.N(rows, 10));
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            List row = (List) rowIterator.next();
            Iterator cellIterator = row.iterator();
            // A row with no cells throws NoSuchElementException here.
            if (!cellIterator.hasNext()) throw new NoSuchElementException();
            int max = ((t0.W_2) cellIterator.next()).c;
            while (cellIterator.hasNext()) {
                int h = ((t0.W_2) cellIterator.next()).c;
                if (max < h) max = h;
            }
            rowHeights.add(Integer.valueOf(max));
        }
        // Gaps are counted only between rows, and zero rows add no gap term.
        int totalHeight = K1.q_2.w0(rowHeights) + ((rows.size() - 1) >= 0 ? rows.size() - 1 : 0) * rowGap;
        int finalWidth = Q0.c_2.r(maxWidth, constraints);
        int finalHeight = Q0.c_2.q(totalHeight, constraints);
        // The argument order matters: rowGap, cellWidth and baseGap land in FlowLayoutPlacer's
        // itemSize, rowSpacing and gap fields.
        FlowLayoutPlacer placer = new FlowLayoutPlacer(rows, rowHeights, rowGap, cellWidth, baseGap);
        return scope.l0(finalWidth, finalHeight, K1.A_2.b, placer);
    }
}
