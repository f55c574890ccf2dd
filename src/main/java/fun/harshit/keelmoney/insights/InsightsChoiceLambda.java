/*
 * Forwards a subject, a content value, an enabled flag and two ints to one of three restart
 * methods, appending the L.m_2 and Integer given to invoke. kind picks the method and also fixes
 * the casts for subject and content: Answer with a W1.c_2, Study with an X.q_2, or MoneyCtx with
 * an s.k0_2.
 */
package fun.harshit.keelmoney.insights;

import fun.harshit.keelmoney.ui.MoneyCtx;
import fun.harshit.keelmoney.ui.TabsKt;

// Composable restart lambdas with an enabled flag, picked by kind.
public final class InsightsChoiceLambda implements W1.e_2 {
  public final int kind;
  public final Object subject;
  public final Object content;
  public final boolean enabled;
  public final int widthDp;
  public final int height;

  /**
   * The constructor takes kind last, so callers pass subject, content, enabled, widthDp, height
   * and then kind.
   */
  public InsightsChoiceLambda(Object subject, Object content, boolean enabled, int widthDp, int height, int kind) { this.kind = kind; this.subject = subject; this.content = content; this.enabled = enabled; this.widthDp = widthDp; this.height = height; }

  @Override
  public final Object invoke(Object v, Object v2) {
    switch (kind) {
      case 0:
        final L.m_2 composer = (L.m_2)v;
        final int widthDp = this.widthDp;
        final int height = this.height;
        // v2 is cast to Integer and passed boxed, without unboxing.
        return InsightsBriefKt.answerRestart((Answer)subject, (W1.c_2)content, enabled, widthDp, height, composer, ((Integer)v2));
      case 1:
        final L.m_2 composer2 = (L.m_2)v;
        final int widthDp2 = this.widthDp;
        final int height2 = this.height;
        return InsightsKitKt.studyRestart((Study)subject, (X.q_2)content, enabled, widthDp2, height2, composer2, ((Integer)v2));
      // Any kind other than 0 and 1 lands here, so a subject that is not a MoneyCtx throws
      // ClassCastException in this branch.
      default:
        final L.m_2 composer3 = (L.m_2)v;
        final int widthDp3 = this.widthDp;
        final int height3 = this.height;
        return TabsKt.tabsRestart((MoneyCtx)subject, (s.k0_2)content, enabled, widthDp3, height3, composer3, ((Integer)v2));
    }
  }
}
