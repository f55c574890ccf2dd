/*
 * Captures everything the event detail pane needs and, when called with a FlowScope, forwards the
 * six values plus that scope to eventDetailPaneContent. There is no type switch, so every instance
 * does the same thing, and a scope of any other type throws a ClassCastException.
 */
package fun.harshit.keelmoney.insights;

import app.sync.SwrState;

import functions.NoArgFunction;
import functions.OneArgFunction;

import layout.FlowScope;

public final class EventInvoker implements OneArgFunction {
    public final EventItem event;
    public final EventDetail detail;
    public final SwrState state;
    public final long timeMillis;
    public final NoArgFunction onAction;
    public final boolean expanded;

    public EventInvoker(EventItem event, EventDetail detail, SwrState state, long timeMillis, NoArgFunction onAction, boolean expanded) {
        this.event = event;
        this.detail = detail;
        this.state = state;
        this.timeMillis = timeMillis;
        this.onAction = onAction;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object scope) {
        FlowScope flowScope = (FlowScope) scope;
        long j = this.timeMillis;
        NoArgFunction onAction = this.onAction;
        return InsightsEventsKt.eventDetailPaneContent(this.event, this.detail, this.state, j, onAction, this.expanded, flowScope);
    }
}
