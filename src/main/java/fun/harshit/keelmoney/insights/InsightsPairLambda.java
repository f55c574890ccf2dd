/*
 * Captures a list, a q_2 and two ints and forwards them to one of four restart methods chosen by
 * kind, appending the L.m_2 and the unboxed Integer given to invoke. All four take the same
 * argument order, so the same captured values serve item lists, item rows, month lists and screen
 * lists.
 */
package fun.harshit.keelmoney.insights;

import X.q_2;

import java.util.List;

// Composable restart lambdas over a list, picked by kind.
public final class InsightsPairLambda implements W1.e_2 {
  public final int kind;
  public final List items;
  public final q_2 stockAsset;
  public final int timezoneOffsetMs;
  public final int contentType;

  public InsightsPairLambda(List items, q_2 stockAsset, int timezoneOffsetMs, int contentType, int kind) {
    this.kind = kind;
    this.items = items;
    this.stockAsset = stockAsset;
    this.timezoneOffsetMs = timezoneOffsetMs;
    this.contentType = contentType;
  }

  /**
   * b is unboxed with intValue, so a null throws NullPointerException. Kinds 0, 1 and 2 are
   * explicit, and every other value reaches screenListRestart.
   */
  @Override
  public final Object invoke(Object a, Object b) {
    switch (this.kind) {
      case 0:
        return InsightsKitKt.itemListRestart(
            this.items, this.stockAsset, this.timezoneOffsetMs, this.contentType,
            (L.m_2) a, ((Integer) b).intValue());
      case 1:
        return InsightsKitKt.itemRowRestart(
            this.items, this.stockAsset, this.timezoneOffsetMs, this.contentType,
            (L.m_2) a, ((Integer) b).intValue());
      case 2:
        return InsightsMonthKt.monthListRestart(
            this.items, this.stockAsset, this.timezoneOffsetMs, this.contentType,
            (L.m_2) a, ((Integer) b).intValue());
      default:
        return InsightsScreenKt.screenListRestart(
            this.items, this.stockAsset, this.timezoneOffsetMs, this.contentType,
            (L.m_2) a, ((Integer) b).intValue());
    }
  }
}
