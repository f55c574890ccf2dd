/*
 * Holds one boolean and, on invoke, hands it to InsightsBriefKt.flagAction for kind 0 or to
 * InsightsScreenKt.flagAction for any other kind, returning that method's result.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

// Zero-argument callbacks over a captured flag, picked by kind.
public final class InsightsFlagThunk implements a_2 {
  public final int kind;
  public final boolean payload;

  public InsightsFlagThunk(int kind, boolean payload) { this.kind = kind; this.payload = payload; }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return InsightsBriefKt.flagAction(payload);
      default:
        return InsightsScreenKt.flagAction(payload);
    }
  }
}
