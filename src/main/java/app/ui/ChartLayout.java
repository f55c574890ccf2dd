/*
 * Serves two unrelated callbacks, selected by the constructor used: the list-based one sets
 * variant 0 and lays placeables out in rows, while the other sets variant 1 and forwards to
 * InsightsChartKt.showChartMenu. The generic fields change meaning with the variant. In the row
 * layout, source holds rows of indices into second, first holds one height per row, and value is
 * the horizontal gap.
 */
package app.ui;

import fun.harshit.keelmoney.insights.InsightsChartKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChartLayout implements W1.c_2 {
  public final int variant;
  public final Serializable source;
  public final int value;
  public final Object first;
  public final Object second;

  @Override
  public final Object invoke(final Object o) {
    switch (this.variant) {
        default: {
          final L.j0 second = (L.j0) this.second;
          final C0.A_2 semantics = (C0.A_2) o;
          final L.j0 first = (L.j0) this.first;
          return InsightsChartKt.showChartMenu((String) this.source, this.value, first, second, semantics);
        }
        case 0: {
          // Rows of placeable indices, each row centred within its height
          final t0.V_2 scope = (t0.V_2) o;
          int row = 0;
          int y = 0;
          for (Object indices : (ArrayList) this.source) {
            final int nextRow = row + 1;
            if (row < 0) {
              K1.r_2.M();
              throw null;
            }
            final Iterator iterator = ((List) indices).iterator();
            int x = 0;
            ArrayList rowHeights;
            while (true) {
              final boolean hasNext = iterator.hasNext();
              rowHeights = (ArrayList) this.first;
              if (!hasNext) {
                break;
              }
              final int index = ((Number) iterator.next()).intValue();
              final t0.W_2 placeable = (t0.W_2) ((ArrayList) this.second).get(index);
              // Each placeable is centred vertically in its row: with row heights 60 and 40, a
              // placeable with c of 20 in the second row is placed at (40 − 20) / 2 + 60 = 70.
              t0.V_2.f(scope, placeable, x, (((Number) rowHeights.get(row)).intValue() - placeable.c) / 2 + y);
              // x restarts at 0 for every row and grows by b plus the gap.
              x += placeable.b + this.value;
            }
            y += ((Number) rowHeights.get(row)).intValue();
            row = nextRow;
          }
          return J1.H_2.a;
        }
    }
  }

  public ChartLayout(final ArrayList source, final ArrayList first, final ArrayList second, final int value) {
    this.variant = 0;
    this.source = source;
    this.first = first;
    this.second = second;
    this.value = value;
  }

  public ChartLayout(final int value, final L.j0 first, final L.j0 second, final String source) {
    this.variant = 1;
    this.source = source;
    this.value = value;
    this.first = first;
    this.second = second;
  }
}
