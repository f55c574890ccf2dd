/*
 * Applies a captured list to the C0.A_2 passed to invoke, through RegimeStrip's semantics for kind
 * 0 or InsightsScreenKt.listSemantics for any other kind.
 */
package fun.harshit.keelmoney.insights;

import java.util.List;

// Semantics lambdas over a list, picked by kind.
public final class InsightsStateLambda implements W1.c_2 {
  public final int kind;
  public final List items;

  public InsightsStateLambda(int kind, List items) { this.kind = kind; this.items = items; }

  @Override
  public final Object invoke(Object v) {
    switch (kind) {
      case 0:
        return InsightsMonthKt$RegimeStrip$1.semantics(this.items, (C0.A_2)v);
      default:
        return InsightsScreenKt.listSemantics(this.items, (C0.A_2)v);
    }
  }
}
