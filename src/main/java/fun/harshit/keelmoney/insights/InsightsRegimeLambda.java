/*
 * Holds one Regime and applies it to the C0.A_2 passed to invoke, through RegimeCard's semantics
 * for kind 0 or InsightsScreenKt.regimeSemantics for any other kind.
 */
package fun.harshit.keelmoney.insights;

// Semantics lambdas over a regime, picked by kind.
public final class InsightsRegimeLambda implements W1.c_2 {
  public final int kind;
  public final Regime regime;

  public InsightsRegimeLambda(Regime regime, int kind) {
    this.kind = kind;
    this.regime = regime;
  }

  @Override
  public final Object invoke(Object scope) {
    switch (this.kind) {
      case 0:
        return InsightsBriefKt$RegimeCard$1.semantics(this.regime, (C0.A_2) scope);
      default:
        return InsightsScreenKt.regimeSemantics(this.regime, (C0.A_2) scope);
    }
  }
}
