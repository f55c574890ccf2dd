/*
 * Captures a W1.c_2 and an EventItem and, on invoke, passes both to an onEventClick handler: the
 * BriefPage one for kind 0, the EventsListPane one for any other kind. The constructor takes kind
 * last.
 */
package fun.harshit.keelmoney.insights;

import W1.a_2;

// Zero-argument callbacks handing an event item to a callback, picked by kind.
public final class InsightsItemThunk implements a_2 {
  public final int kind;
  public final W1.c_2 transform;
  public final EventItem item;

  public InsightsItemThunk(W1.c_2 transform, EventItem item, int kind) {
    this.kind = kind;
    this.transform = transform;
    this.item = item;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        return InsightsBriefKt$BriefPage$1$1$5.onEventClick(this.transform, this.item);
      default:
        return InsightsEventsKt$EventsListPane$1$1$5$2.onEventClick(this.transform, this.item);
    }
  }
}
