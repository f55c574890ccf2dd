/*
 * Two-argument callback that holds either a timestamp and a modifier (kind 0) or an EventItem and
 * a timestamp (kind 1), and forwards them when invoked. The item field holds the X.q_2 modifier in
 * kind 0 and the EventItem in kind 1.
 */
package app.ui;

import fun.harshit.keelmoney.insights.EventItem;
import fun.harshit.keelmoney.insights.InsightsEventsKt;

public final class EventItemLambda implements W1.e_2 {
    public final int kind;
    public final long timestamp;
    public final Object item;
    public final int requestId;

    public EventItemLambda(long timestamp, X.q_2 modifier, int requestId) {
        this.kind = 0;
        this.timestamp = timestamp;
        this.item = modifier;
        this.requestId = requestId;
    }

    public EventItemLambda(EventItem eventItem, long timestamp, int requestId) {
        this.kind = 1;
        this.item = eventItem;
        this.timestamp = timestamp;
        this.requestId = requestId;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                // Kind 0 passes requestId through L.d_2.a0 with its lowest bit set; kind 1 passes
                // it unchanged together with the Integer.
                ComposeHelpers.timestampLabel(this.timestamp, (X.q_2) this.item, composer, L.d_2.a0(this.requestId | 1));
                return J1.H_2.a;
            }
            default:
                return InsightsEventsKt.renderEventItem((EventItem) this.item, this.timestamp, this.requestId, (L.m_2) obj, (Integer) obj2);
        }
    }
}
