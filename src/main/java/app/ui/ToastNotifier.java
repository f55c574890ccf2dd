/*
 * Implements KeyedHandlers by showing message as a short Toast through ComposeHelpers.appContext.
 * While that context is null, nothing is shown.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows notices as short toasts; the action label and callback are ignored.
 */
public final class ToastNotifier implements KeyedHandlers {
    public static final ToastNotifier INSTANCE = new ToastNotifier();

    @Override
    public final void registerHandler(String message,
            kotlin.jvm.functions.Function0<kotlin.Unit> onUndo) {
        // The fixed label "Undo" is forwarded but never displayed, because registerNamedHandler
        // uses only message.
        registerNamedHandler(message, "Undo", onUndo);
    }

    @Override
    public final void registerNamedHandler(String message,
            String label, kotlin.jvm.functions.Function0<kotlin.Unit> onUndo) {
        // Any Throwable from creating or showing the toast is caught and dropped, so neither
        // method throws to its caller.
        try {
            Context context = ComposeHelpers.appContext;
            if (context != null) {
                Toast.makeText(context, message,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable th) {
        }
    }

}
