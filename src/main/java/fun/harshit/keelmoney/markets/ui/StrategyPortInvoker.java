/*
 * Binds a Port and an active flag into a one-argument event callback. invoke casts the event to
 * EventSink and passes port, flag and sink to onPortPressed for kind 0 or to onPortReleased for
 * any other kind.
 */
package fun.harshit.keelmoney.markets.ui;

import events.EventSink;
import functions.OneArgFunction;

public final class StrategyPortInvoker implements OneArgFunction {
    // Selects which port handler the call is forwarded to.
    public final int kind;
    public final Port port;
    public final boolean active;

    public StrategyPortInvoker(Port port, boolean active, int kind) {
        this.kind = kind;
        this.port = port;
        this.active = active;
    }

    @Override
    public final Object invoke(Object event) {
        int kind = this.kind;
        // The cast runs before the switch, so an argument that is not an EventSink throws for both
        // kinds.
        EventSink eventSink = (EventSink) event;
        switch (kind) {
            case 0:
                return StrategyBuilderKt$StrategyBuilder$1$1.onPortPressed(port, active, eventSink);
            default:
                return StrategyBuilderKt$StrategyBuilder$1$1.onPortReleased(port, active, eventSink);
        }
    }
}
