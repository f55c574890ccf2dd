/*
 * Binds an index and two m1_2 slots to one of four InsightsChartKt handlers. This lets a chart
 * element register start and end callbacks for hover and drag from one class.
 */
package fun.harshit.keelmoney.insights;

import L.m1_2;

import W1.a_2;

// Zero-argument chart callbacks over an index and two slots, picked by kind.
public final class InsightsChartThunk implements a_2 {
  public final int kind;
  public final int index;
  public final m1_2 first;
  public final m1_2 second;

  public InsightsChartThunk(int index, m1_2 first, m1_2 second, int kind) {
    this.kind = kind;
    this.index = index;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object invoke() {
    // Kind 0 maps to onHoverStart, 1 to onDragStart, 2 to onDragEnd and any other value to
    // onHoverEnd. Each handler gets index first, then first, then second.
    switch (this.kind) {
      case 0:
        final m1_2 write0 = second;
        return InsightsChartKt.onHoverStart(this.index, this.first, write0);
      case 1:
        final m1_2 write1 = second;
        return InsightsChartKt.onDragStart(this.index, this.first, write1);
      case 2:
        final m1_2 write2 = second;
        return InsightsChartKt.onDragEnd(this.index, this.first, write2);
      default:
        final m1_2 write3 = second;
        return InsightsChartKt.onHoverEnd(this.index, this.first, write3);
    }
  }
}
