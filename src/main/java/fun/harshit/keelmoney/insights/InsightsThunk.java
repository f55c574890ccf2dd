/*
 * Holds one value and hands it to onRefresh as a J.r_2 for kind 0 or to labelAction as a String
 * for any other kind. A value of the wrong type fails with ClassCastException on invoke.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

// Zero-argument callbacks over one captured value, picked by kind.
public final class InsightsThunk implements a_2 {
  public final int kind;
  public final Object payload;

  public InsightsThunk(Object payload, int kind) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        return InsightsKitKt$InsightsPullRefresh$1$1.onRefresh((J.r_2) this.payload);
      default:
        return InsightsScreenKt.labelAction((String) this.payload);
    }
  }
}
