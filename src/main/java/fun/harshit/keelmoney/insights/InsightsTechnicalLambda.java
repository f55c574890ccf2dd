/*
 * Captures seventeen values for the technical page and, on invoke, passes them in declaration
 * order to InsightsTechnicalKt.technicalContent, with the q_2 argument last. Match values by
 * position, not by name: width holds a boolean, height and analyst hold L.g0_2 values, theme holds
 * a W1.c_2 and range holds a List.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

import java.util.List;

import t.q_2;

// Scoped content lambda for the technical page.
public final class InsightsTechnicalLambda implements W1.c_2 {
  public final ChartData detail;
  public final Asset active;
  public final String tray;
  public final a_2 onTray;
  public final List range;
  public final String window;
  public final W1.c_2 theme;
  public final I1.N_2 onPick;
  public final a_2 onAll;
  public final L.g0_2 analyst;
  public final L.g0_2 scroll;
  public final L.g0_2 height;
  public final boolean width;
  public final L.j0 boughtStr;
  public final L.j0 soldStr;
  public final L.j0 holdStr;
  public final L.j0 walletStr;

  public InsightsTechnicalLambda(
      ChartData detail,
      Asset active,
      String tray,
      a_2 onTray,
      List range,
      String window,
      W1.c_2 theme,
      I1.N_2 onPick,
      a_2 onAll,
      L.g0_2 analyst,
      L.g0_2 scroll,
      L.g0_2 height,
      boolean width,
      L.j0 boughtStr,
      L.j0 soldStr,
      L.j0 holdStr,
      L.j0 walletStr) {
    // Each parameter goes into the field of the same name. Reordering parameters here or in the
    // call would swap values of the same type without any error, such as the four L.j0 strings or
    // the three L.g0_2 states.
    this.detail = detail;
    this.active = active;
    this.tray = tray;
    this.onTray = onTray;
    this.range = range;
    this.window = window;
    this.theme = theme;
    this.onPick = onPick;
    this.onAll = onAll;
    this.analyst = analyst;
    this.scroll = scroll;
    this.height = height;
    this.width = width;
    this.boughtStr = boughtStr;
    this.soldStr = soldStr;
    this.holdStr = holdStr;
    this.walletStr = walletStr;
  }

  @Override
  public final Object invoke(Object scope) {
    // scope must be a t.q_2; it is passed after all the captured values.
    final q_2 s = (q_2) scope;
    return InsightsTechnicalKt.technicalContent(
        this.detail,
        this.active,
        this.tray,
        this.onTray,
        this.range,
        this.window,
        this.theme,
        this.onPick,
        this.onAll,
        this.analyst,
        this.scroll,
        this.height,
        this.width,
        this.boughtStr,
        this.soldStr,
        this.holdStr,
        this.walletStr,
        s);
  }
}
