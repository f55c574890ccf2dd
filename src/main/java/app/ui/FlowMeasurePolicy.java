/*
 * Measures a row of children and chooses one of four layouts: one line, equal shares, a grid of
 * fixed-width columns, or wrapped rows. It probes each child's preferred width and picks a
 * LayoutMode from those widths and the available width. Marked children in an overflowing mode
 * take a single-row bar path. All other children are measured, grouped into rows of indices, and
 * passed with a ChartLayout to measure.l0. heightState is written on every pass, and expandedState
 * is set only when its value changes.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class FlowMeasurePolicy implements t0.L_2 {
    public final float spacing;
    public final L.f0_2 heightState;
    public final L.f0_2 maxHeightState;
    public final L.j0 expandedState;

    public FlowMeasurePolicy(float spacing, L.f0_2 heightState, L.f0_2 maxHeightState, L.j0 expandedState) {
        this.spacing = spacing;
        this.heightState = heightState;
        this.maxHeightState = maxHeightState;
        this.expandedState = expandedState;
    }

    @Override
    public final t0.M_2 f(t0.N_2 measure, List measurables, long constraints) {
        int gapPx = measure.P(this.spacing);
        boolean finalHasBoundedWidth = Q0.b_2.d(constraints);
        List preferredWidths = new ArrayList(K1.s_2.N(measurables, 10));
        Iterator it = measurables.iterator();
        while (it.hasNext()) {
            preferredWidths.add(Integer.valueOf(((t0.K_2) it.next()).c0(Integer.MAX_VALUE)));
        }
        // Without a bounded width, availWidth is set to exactly the expression tested next, so
        // that test is false and an unbounded layout never picks Wrap or Grid.
        int availWidth = finalHasBoundedWidth ? Q0.b_2.h(constraints) : K1.q_2.w0(preferredWidths) + Math.max(0, preferredWidths.size() - 1) * gapPx;
        LayoutMode derivedMode;
        // On overflow, Grid is chosen only when AppTheme.isSizeBalanced holds and the column count
        // is at least two; otherwise the children wrap. With availWidth 300, gap 8 and widest 90,
        // the quotient is (300 + 8) / (90 + 8) = 3 before Q0.j_2.G is applied with 1 and the child
        // count.
        if (!preferredWidths.isEmpty() && K1.q_2.w0(preferredWidths) + Math.max(0, preferredWidths.size() - 1) * gapPx > availWidth) {
            derivedMode = LayoutMode.Wrap;
            if (AppTheme.isSizeBalanced(preferredWidths)) {
                Integer widest = (Integer) K1.q_2.k0(preferredWidths);
                int maxCols = widest != null && widest.intValue() > 0 ? Q0.j_2.G((availWidth + gapPx) / (widest.intValue() + gapPx), 1, Math.max(1, preferredWidths.size())) : 1;
                if (maxCols >= 2) {
                    derivedMode = LayoutMode.Grid;
                }
            }
        } else if (2 <= preferredWidths.size() && preferredWidths.size() < 4 && AppTheme.isSizeBalanced(preferredWidths)) {
            int shareWidth = preferredWidths.size() <= 0 ? availWidth : Math.max(0, (availWidth - (preferredWidths.size() - 1) * gapPx) / preferredWidths.size());
            Integer max = (Integer) K1.q_2.k0(preferredWidths);
            int n = max != null ? max.intValue() : 0;
            derivedMode = shareWidth >= n ? LayoutMode.Share : LayoutMode.OneLine;
        } else {
            derivedMode = LayoutMode.OneLine;
        }
        K1.A_2 unitInfo = K1.A_2.b;
        L.j0 expandedRef = this.expandedState;
        L.f0_2 controlRef = this.heightState;
        // The bar path needs a bounded width, 2 to 12 children all carrying the marker, and a Grid
        // or Wrap mode. It skips the row grouping entirely.
        if (finalHasBoundedWidth && 2 <= measurables.size() && measurables.size() < 13) {
            // The single-row layout applies only when every child carries the marker.
            boolean allMarked = true;
            for (Object m : measurables) {
                if (((t0.K_2) m).h() != FlowItemMarker.INSTANCE) {
                    allMarked = false;
                    break;
                }
            }
            if (allMarked && (derivedMode == LayoutMode.Grid || derivedMode == LayoutMode.Wrap)) {
                List placed = new ArrayList(K1.s_2.N(measurables, 10));
                Iterator it2 = measurables.iterator();
                while (it2.hasNext()) {
                    placed.add(((t0.K_2) it2.next()).a(Q0.c_2.b(0, Integer.MAX_VALUE, 0, 13)));
                }
                int total = 0;
                Iterator it3 = placed.iterator();
                while (it3.hasNext()) {
                    t0.W_2 w = (t0.W_2) it3.next();
                    total += w.b;
                }
                int totalNodeWidth = total + Math.max(0, placed.size() - 1) * gapPx;
                Iterator it4 = placed.iterator();
                if (!it4.hasNext()) {
                    throw new NoSuchElementException();
                }
                int nHeight = ((t0.W_2) it4.next()).c;
                while (it4.hasNext()) {
                    t0.W_2 w = (t0.W_2) it4.next();
                    int v = w.c;
                    if (nHeight < v) {
                        nHeight = v;
                    }
                }
                // This is the bar's total b width plus gaps beyond the constraint width, floored
                // at zero. Four children with b of 100 and a gap of 10 give 430, so a width of 300
                // stores 130 in heightState.
                float reqH = Math.max(0, totalNodeWidth - Q0.b_2.h(constraints));
                L.n0_2 heightRef = (L.n0_2) controlRef;
                heightRef.i(reqH);
                L.n0_2 maxHeightRef = (L.n0_2) maxHeightState;
                float maxSNum = maxHeightRef.h();
                float maxNum = heightRef.h();
                // maxHeightState is only lowered here, to heightState's new value, and never
                // raised.
                if (maxSNum > maxNum) {
                    maxHeightRef.i(heightRef.h());
                }
                // The bar path always leaves expandedState false, and calls the setter only when
                // the value changes.
                if (((Boolean) expandedRef.getValue()).booleanValue() != false) {
                    expandedRef.setValue(false);
                }
                // The bar reports the full constraint width and nHeight, the largest c among the
                // measured children, and hands placement to BarLayoutAction.
                return measure.l0(Q0.b_2.h(constraints), nHeight, unitInfo, new BarLayoutAction(placed, maxHeightState, nHeight, gapPx));
            }
        }
        ((L.n0_2) controlRef).i(0.0F);
        boolean curExp = derivedMode == LayoutMode.Grid || derivedMode == LayoutMode.Share;
        if (curExp != ((Boolean) expandedRef.getValue()).booleanValue()) {
            expandedRef.setValue(curExp);
        }
        int colsCount = 0;
        // Ordinal 1 gives one column per child, and ordinal 2 recomputes the column count as in
        // the overflow check. Any other ordinal leaves colsCount at 0, so children keep their own
        // widths and the wrap loop groups them.
        int stratIndex = derivedMode.ordinal();
        if (stratIndex == 1) {
            colsCount = measurables.size();
        } else if (stratIndex == 2) {
            Integer widestWidth = (Integer) K1.q_2.k0(preferredWidths);
            colsCount = widestWidth != null && widestWidth.intValue() > 0 ? Q0.j_2.G((availWidth + gapPx) / (widestWidth.intValue() + gapPx), 1, Math.max(1, preferredWidths.size())) : 1;
        }
        // Equal column width after gaps, floored at zero: availWidth 300, gap 8 and 3 columns give
        // (300 - 16) / 3 = 94.
        int colWidth = colsCount <= 0 ? 0 : Math.max(0, (availWidth - (colsCount - 1) * gapPx) / colsCount);
        List contentPlaceables = new ArrayList(K1.s_2.N(measurables, 10));
        Iterator contentIt = measurables.iterator();
        while (contentIt.hasNext()) {
            t0.K_2 measurable2 = (t0.K_2) contentIt.next();
            t0.W_2 placeable;
            if (colsCount > 0) {
                placeable = measurable2.a(Q0.c_2.b(colWidth, colWidth, 0, 12));
            } else {
                int n = finalHasBoundedWidth ? Q0.b_2.h(constraints) : Integer.MAX_VALUE;
                placeable = measurable2.a(Q0.c_2.b(0, n, 0, 13));
            }
            contentPlaceables.add(placeable);
        }
        List groups = new ArrayList();
        // Later loops read every row entry as an index into contentPlaceables, so both branches
        // must yield lists of indices in child order.
        if (colsCount > 0) {
            Iterator chunkIt = K1.q_2.X(K1.r_2.F(contentPlaceables), colsCount).iterator();
            while (chunkIt.hasNext()) {
                List chunk = (List) chunkIt.next();
                groups.add(chunk);
            }
        } else {
            List active = new ArrayList();
            int acc = 0;
            int itemIdx = 0;
            Iterator wrapIt = contentPlaceables.iterator();
            while (wrapIt.hasNext()) {
                Object item = wrapIt.next();
                t0.W_2 placeable = (t0.W_2) item;
                int widthToAdd = active.isEmpty() ? placeable.b : placeable.b + gapPx;
                int curRow = availWidth;
                if (!(active.isEmpty())) {
                    // Only Wrap starts a new row, and only when the next child plus its gap would
                    // pass availWidth; other modes keep every child on one row. With availWidth
                    // 100, gap 10 and widths 40, 40, 30, the rows are [0, 1] at 90 and then [2],
                    // since 90 + 40 = 130.
                    if (derivedMode == LayoutMode.Wrap && widthToAdd + acc > curRow) {
                        groups.add(active);
                        active = new ArrayList();
                        acc = 0;
                    }
                }
                active.add(itemIdx);
                acc += active.size() == 1 ? placeable.b : placeable.b + gapPx;
                ++itemIdx;
            }
            if (!(active.isEmpty())) {
                groups.add(active);
            }
        }
        List rowHeights = new ArrayList(K1.s_2.N(groups, 10));
        Iterator rhIt = groups.iterator();
        while (rhIt.hasNext()) {
            List row = (List) rhIt.next();
            Iterator subIt = row.iterator();
            // The wrap loop adds a row only when it holds items, and an empty row would throw
            // here.
            if (!subIt.hasNext()) {
                throw new NoSuchElementException();
            }
            int m = ((t0.W_2) contentPlaceables.get(((Number) subIt.next()).intValue())).c;
            while (subIt.hasNext()) {
                t0.W_2 pl = (t0.W_2) contentPlaceables.get(((Number) subIt.next()).intValue());
                int curH = pl.c;
                if (m < curH) {
                    m = curH;
                }
            }
            rowHeights.add(m);
        }
        // rowHeights holds the tallest c of each row, in row order, and feeds both totalH and
        // ChartLayout.
        int totalH = K1.q_2.w0(rowHeights);
        Iterator rowSpIt = groups.iterator();
        // maxWidthReq becomes the widest row, gaps included. It is the reported width only when
        // the width is unbounded, and it falls back to 0 when there are no rows.
        Integer maxWidthReq = null;
        if (rowSpIt.hasNext()) {
            List firstRow = (List) rowSpIt.next();
            Iterator sIt = firstRow.iterator();
            int sum = 0;
            while (sIt.hasNext()) {
                sum += ((t0.W_2) contentPlaceables.get(((Number) sIt.next()).intValue())).b;
            }
            maxWidthReq = sum + Math.max(0, firstRow.size() - 1) * gapPx;
            while (rowSpIt.hasNext()) {
                List nextRow = (List) rowSpIt.next();
                Iterator trIt = nextRow.iterator();
                int totalRowWidth = 0;
                while (trIt.hasNext()) {
                    totalRowWidth += ((t0.W_2) contentPlaceables.get(((Number) trIt.next()).intValue())).b;
                }
                int curTotal = totalRowWidth + Math.max(0, nextRow.size() - 1) * gapPx;
                if (((Comparable) maxWidthReq).compareTo(curTotal) < 0) {
                    maxWidthReq = curTotal;
                }
            }
        }
        int maxWidth = maxWidthReq != null ? maxWidthReq.intValue() : 0;
        return measure.l0(finalHasBoundedWidth ? Q0.b_2.h(constraints) : maxWidth, totalH, unitInfo, new ChartLayout(groups, rowHeights, contentPlaceables, gapPx));
    }
}
