/*
 * Applies one captured value to the argument given to invoke. Kinds 0 to 2 cast the payload to
 * Group, LiveReaction or Asset and the argument to C0.A_2. Any other kind casts them to L.f0_2 and
 * Q0.t_2 for chartPointer.
 */
package fun.harshit.keelmoney.insights;

// One-argument callbacks over a captured value, picked by kind.
public final class InsightsSelectLambda implements W1.c_2 {
  public final int kind;
  public final Object payload;

  public InsightsSelectLambda(Object payload, int kind) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final Object invoke(Object eventSink) {
    switch (this.kind) {
      case 0:
        return InsightsBriefKt$GroupCard$1.semantics((Group) this.payload, (C0.A_2) eventSink);
      case 1:
        return InsightsEventsKt$LiveStrip$1.semantics((LiveReaction) this.payload, (C0.A_2) eventSink);
      case 2:
        return InsightsBriefKt.assetSemantics((Asset) this.payload, (C0.A_2) eventSink);
      default:
        return InsightsChartKt.chartPointer((L.f0_2) this.payload, (Q0.t_2) eventSink);
    }
  }
}
