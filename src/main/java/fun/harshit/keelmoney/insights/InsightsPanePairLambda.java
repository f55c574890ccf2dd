/*
 * Pairs one subject with a q_2 and two ints and forwards them to one of five restart methods,
 * appending the L.m_2 and unboxed Integer from invoke. kind decides the subject's type: AnalystUi,
 * Regime, Meta or an a_2, and a W1.c_2 for any other kind, which goes to MarketsSectionKt.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

import X.q_2;

import fun.harshit.keelmoney.markets.MarketsSectionKt;

// Composable restart lambdas for panes with a subject and a modifier, picked by kind.
public final class InsightsPanePairLambda implements W1.e_2 {
  public final int kind;
  public final Object subject;
  public final q_2 scope;
  public final int width;
  public final int height;

  /**
   * kind comes last in the constructor. width and height are stored as given and reach every
   * branch in that order.
   */
  public InsightsPanePairLambda(Object subject, q_2 scope, int width, int height, int kind) {
    this.kind = kind;
    this.subject = subject;
    this.scope = scope;
    this.width = width;
    this.height = height;
  }

  @Override
  public final Object invoke(Object c, Object s) {
    switch (this.kind) {
      // Every branch casts c to L.m_2 and unboxes s, so a null s throws NullPointerException
      // whatever the kind.
      case 0:
        return InsightsBriefKt.analystRestart(
            (AnalystUi) this.subject, this.scope, this.width, this.height,
            (L.m_2) c, ((Integer) s).intValue());
      case 1:
        return InsightsBriefKt.regimeRestart(
            (Regime) this.subject, this.scope, this.width, this.height,
            (L.m_2) c, ((Integer) s).intValue());
      case 2:
        return InsightsKitKt.metaRestart(
            (Meta) this.subject, this.scope, this.width, this.height,
            (L.m_2) c, ((Integer) s).intValue());
      case 3:
        return InsightsScreenKt.actionRestart(
            (a_2) this.subject, this.scope, this.width, this.height,
            (L.m_2) c, ((Integer) s).intValue());
      default:
        return MarketsSectionKt.marketsRestart(
            (W1.c_2) this.subject, this.scope, this.width, this.height,
            (L.m_2) c, ((Integer) s).intValue());
    }
  }
}
