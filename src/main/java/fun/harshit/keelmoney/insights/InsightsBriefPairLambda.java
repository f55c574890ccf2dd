/*
 * Captures eleven values and, when invoked with an L.m_2 and an Integer, passes them all unchanged
 * to InsightsBriefKt.briefPageRestart, followed by those two arguments. Nothing is computed here;
 * the argument order in the call is the only contract with that method.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

import X.q_2;

// Composable restart lambda for the brief page.
public final class InsightsBriefPairLambda implements W1.e_2 {
  public final I1.N_2 theme;
  public final EventItem event;
  public final long range;
  public final AnalystUi analyst;
  public final W1.c_2 header;
  public final W1.c_2 footer;
  public final a_2 onTap;
  public final q_2 scope;
  public final boolean enabled;
  public final int width;
  public final int height;

  public InsightsBriefPairLambda(
      I1.N_2 theme,
      EventItem event,
      long range,
      AnalystUi analyst,
      W1.c_2 header,
      W1.c_2 footer,
      a_2 onTap,
      q_2 scope,
      boolean enabled,
      int width,
      int height
  ) {
    this.theme = theme;
    this.event = event;
    this.range = range;
    this.analyst = analyst;
    this.header = header;
    this.footer = footer;
    this.onTap = onTap;
    this.scope = scope;
    this.enabled = enabled;
    this.width = width;
    this.height = height;
  }

  @Override
  public final Object invoke(Object a, Object b) {
    // b is unboxed with intValue, so a null second argument throws NullPointerException and a
    // non-Integer throws ClassCastException.
    L.m_2 c = (L.m_2) a;
    int s = ((Integer) b).intValue();
    // width and height are copied to locals and passed right after enabled, in that order, as the
    // tenth and eleventh arguments.
    int args = this.width;
    int args0 = this.height;
    return InsightsBriefKt.briefPageRestart(
        this.theme,
        this.event,
        this.range,
        this.analyst,
        this.header,
        this.footer,
        this.onTap,
        this.scope,
        this.enabled,
        args,
        args0,
        c,
        s);
  }
}
