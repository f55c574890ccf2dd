/*
 * Captures the chart inputs at construction and, when invoked with a g0.f_2, forwards them with
 * that argument last to InsightsChartKt.drawChart. No field changes between calls, so every
 * invocation passes the same captured values.
 */
package fun.harshit.keelmoney.insights;

import E0.U_2;

import java.util.List;

// Draw lambda for the chart.
public final class InsightsChartLambda implements W1.c_2 {
  public final U_2 info;
  public final E0.Y_2 bands;
  public final long asDp;
  public final ChartData msCount;
  public final Win sm;
  public final List refs;
  public final ChartLayers meta;
  public final Integer called;
  public final float sec;

  public InsightsChartLambda(
      U_2 info,
      E0.Y_2 bands,
      long asDp,
      ChartData msCount,
      Win sm,
      List refs,
      ChartLayers meta,
      Integer called,
      float sec
  ) {
    this.info = info;
    this.bands = bands;
    this.asDp = asDp;
    this.msCount = msCount;
    this.sm = sm;
    this.refs = refs;
    this.meta = meta;
    this.called = called;
    this.sec = sec;
  }

  @Override
  public final Object invoke(Object scope) {
    // The sole argument must be a g0.f_2; anything else throws ClassCastException before drawChart
    // runs.
    g0.f_2 context = (g0.f_2) scope;
    // meta and called are read into locals but passed in the same positions as their fields, so
    // the locals do not change the call.
    ChartLayers meta = this.meta;
    Integer called = this.called;
    return InsightsChartKt.drawChart(
        this.info, this.bands, this.asDp, this.msCount, this.sm, this.refs, meta,
        called, this.sec, context);
  }
}
