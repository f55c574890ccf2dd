/*
 * Runs optional haptic feedback and then a callback with an int argument, with the feedback route
 * chosen by kind. Kinds 0, 1 and 2 behave the same and go through ComposeHelpers.performHaptic.
 * Every other kind reads the theme's errors.result and calls performHapticFeedback directly. In
 * every kind, feedback is tried only when enabled is false, and the callback runs either way.
 */
package app.ui;

import android.view.View;

public final class ClickHapticAction implements W1.a_2 {
    /**
     * When true, feedback is skipped in all branches of invoke.
     */
    public final boolean enabled;
    public final W1.c_2 callback;
    public final int argument;
    public final View view;
    public final int kind;

    public ClickHapticAction(boolean enabled, View view, W1.c_2 callback, int argument, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.view = view;
        this.callback = callback;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                if (!enabled) ComposeHelpers.performHaptic(view);
                callback.invoke(argument);
                return J1.H_2.a;
            case 1:
                if (!enabled) ComposeHelpers.performHaptic(view);
                callback.invoke(argument);
                return J1.H_2.a;
            case 2:
                if (!enabled) ComposeHelpers.performHaptic(view);
                callback.invoke(argument);
                return J1.H_2.a;
            // Reached by any kind outside 0 to 2.
            default:
                if (!enabled) {
                    // A value that can't be read counts as haptics on.
                    Object result;
                    try {
                        result = AppTheme.getCurrent().errors.result;
                    } catch (Throwable t) {
                        result = K1.G_2.q(t);
                    }
                    // A J1.n_2 result counts as TRUE; otherwise the Boolean value decides.
                    if ((Boolean) (result instanceof J1.n_2 ? Boolean.TRUE : result)) view.performHapticFeedback(4);
                }
                callback.invoke(argument);
                return J1.H_2.a;
        }
    }
}
