/*
 * Captures a ChartData and two ints and forwards them, with the L.m_2 and unboxed Integer from
 * invoke, to chartRestart for kind 0 or chartLegendRestart for any other kind.
 */
package fun.harshit.keelmoney.insights;

// Composable restart lambdas for chart data, picked by kind.
public final class InsightsTechnicalPairLambda implements W1.e_2 {
  public final int kind;
  public final ChartData meta;
  public final int called;
  public final int sm;

  public InsightsTechnicalPairLambda(ChartData meta, int called, int sm, int kind) {
    this.kind = kind;
    this.meta = meta;
    this.called = called;
    this.sm = sm;
  }

  @Override
  public final Object invoke(Object a, Object b) {
    int kind = this.kind;
    L.m_2 composer = (L.m_2) a;
    // The second argument is unboxed before the switch, so a null fails with NullPointerException
    // before either method runs.
    int changed = ((Integer) b).intValue();
    switch (kind) {
      case 0:
        return InsightsTechnicalKt.chartRestart(
            this.meta, this.called, this.sm, composer, changed);
      default:
        return InsightsTechnicalKt.chartLegendRestart(
            this.meta, this.called, this.sm, composer, changed);
    }
  }
}
