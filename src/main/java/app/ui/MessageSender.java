/*
 * Shows a message with an action in two steps. It first calls a() on any current value in
 * hostState.b, then launches a DelayedDismissJob in scope through h2.x_2.s.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

public final class MessageSender implements KeyedHandlers {
    public final H.w1_2 hostState;
    public final m2.c_2 scope;

    public MessageSender(H.w1_2 hostState, m2.c_2 scope) {
        this.hostState = hostState;
        this.scope = scope;
    }

    @Override
    public final void registerHandler(String message, Function0 actionLabel) {
        // registerHandler always uses "Undo" as the action text.
        registerNamedHandler(message, "Undo", actionLabel);
    }

    @Override
    public final void registerNamedHandler(String message, String action, Function0 onActionPerformed) {
        H.t1_2 currentSnackbar = (H.t1_2) this.hostState.b.getValue();
        if (currentSnackbar != null) {
            currentSnackbar.a();
        }
        // The job gets this sender, the message, the action and the callback, with null as its
        // last argument.
        DelayedDismissJob job = new DelayedDismissJob(action, this, message, onActionPerformed, null);
        h2.x_2.s(this.scope, null, null, job, 3);
    }
}
