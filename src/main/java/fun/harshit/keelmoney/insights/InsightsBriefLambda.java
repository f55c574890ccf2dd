/*
 * Holds the arguments for one of two page-content calls and forwards them to
 * InsightsBriefKt.briefContent or InsightsEventsKt.eventsContent, with the scope given to invoke
 * as the last argument. The constructor used sets kind, so each instance always takes the same
 * branch. The shared Object fields are cast back to the types that constructor stored.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

import t.q_2;

// Scoped page content for the brief (kind 0) and events (kind 1) pages.
public final class InsightsBriefLambda implements W1.c_2 {
  public final int kind;
  public final Object subject;
  public final boolean compact;
  public final W1.c_2 callback;
  public final I1.N_2 state;
  public final a_2 action;
  public final long range;
  public final Object detail;
  public final Object holder;
  public final W1.c_2 onPick;

  public InsightsBriefLambda(
      EventList events,
      boolean compact,
      W1.c_2 refresh,
      I1.N_2 theme,
      a_2 track,
      long serverAnswer,
      String pick,
      L.j0 onBack,
      W1.c_2 range) {
    // Arguments land by position, not by parameter name: the long serverAnswer goes into range,
    // the String pick into detail, onBack into holder and the last callback into onPick, which is
    // the order eventsContent reads them in invoke.
    this.kind = 1;
    this.subject = events;
    this.compact = compact;
    this.callback = refresh;
    this.state = theme;
    this.action = track;
    this.range = serverAnswer;
    this.detail = pick;
    this.holder = onBack;
    this.onPick = range;
  }

  public InsightsBriefLambda(
      Overview ov,
      EventItem regime,
      boolean compact,
      I1.N_2 theme,
      a_2 onBack,
      long range,
      W1.c_2 track,
      AnalystUi serverAnswer,
      W1.c_2 onPick) {
    // Here detail holds the EventItem and holder holds the AnalystUi, the reverse of how the other
    // constructor fills those two fields; case 0 in invoke casts them back to match.
    this.kind = 0;
    this.subject = ov;
    this.detail = regime;
    this.compact = compact;
    this.state = theme;
    this.action = onBack;
    this.range = range;
    this.callback = track;
    this.holder = serverAnswer;
    this.onPick = onPick;
  }

  @Override
  public final Object invoke(Object s) {
    // Only kinds 0 and 1 are ever set, so default serves the events branch. The argument s must be
    // a q_2, or the cast throws ClassCastException.
    switch (this.kind) {
      case 0:
        return InsightsBriefKt.briefContent(
            (Overview) this.subject, (EventItem) this.detail, this.compact, this.state, this.action, this.range,
            this.callback, (AnalystUi) this.holder, this.onPick, (q_2) s);
      default:
        return InsightsEventsKt.eventsContent(
            (EventList) this.subject, this.compact, this.callback, this.state, this.action, this.range,
            (String) this.detail, (L.j0) this.holder, this.onPick, (q_2) s);
    }
  }
}
