/*
 * Forwards an owner, an enabled flag, two extra values and the q_2 given to invoke to a content
 * method: InsightsMonthKt.monthContent for kind 0 or TabsKt.tabsContent for any other kind.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

import fun.harshit.keelmoney.data.MonthStats;
import fun.harshit.keelmoney.ui.MoneyCtx;
import fun.harshit.keelmoney.ui.TabsKt;

import java.util.Map;

import t.q_2;

// Scoped content lambdas, picked by kind.
public final class InsightsScopedLambda implements W1.c_2 {
  public final int kind;
  public final Object owner;
  public final boolean enabled;
  public final Object data;
  public final Object extra;

  public InsightsScopedLambda(int kind, Object owner, Object data, Object extra, boolean enabled) {
    this.kind = kind;
    this.owner = owner;
    this.enabled = enabled;
    this.data = data;
    this.extra = extra;
  }

  @Override
  public final Object invoke(Object scope) {
    // data and extra are cast to I1.N_2 and a_2 in the month branch but to a Map and a MonthStats
    // in the tabs branch, so the constructor's values must match the kind.
    int kind = this.kind;
    q_2 s = (q_2) scope;
    switch (kind) {
      case 0:
        return InsightsMonthKt.monthContent((Month) owner, enabled, (I1.N_2) data, (a_2) extra, s);
      default:
        return TabsKt.tabsContent((MoneyCtx) owner, enabled, (Map) data, (MonthStats) extra, s);
    }
  }
}
