/*
 * Wraps a Boolean callback so that haptic feedback may fire on view before the Boolean is passed
 * on. Kind 0 gives feedback only when AppTheme.isSyncEnabled() is true and picks the constant from
 * the SDK level and the value. Other kinds read the hapticsEnabled setting and use constant 4.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HapticClickHandler implements Function1 {
    public final int kind;
    public final View view;
    public final Function1 callback;

    @Override
    public final Object invoke(Object o) {
        int kind = this.kind;
        Boolean checked = (Boolean) o;
        switch (kind) {
            case 0:
                {
                    boolean booleanValue = checked;
                    if (AppTheme.isSyncEnabled()) {
                        // toggle on / toggle off from API 34, context click before
                        int feedback = Build.VERSION.SDK_INT >= 34 ? booleanValue ? 21 : 22 : 6;
                        this.view.performHapticFeedback(feedback);
                    }
                    this.callback.invoke(checked);
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Any Throwable from reading the setting is caught and replaced with
                    // K1.G_2.q(e). Below, a J1.n_2 value maps to TRUE and any other value is cast
                    // to Boolean.
                    Object hapticsEnabled;
                    try {
                        hapticsEnabled = ThemeHolder.current().settings.hapticsEnabled;
                    } catch (Throwable e) {
                        hapticsEnabled = K1.G_2.q(e);
                    }
                    // a failed lookup counts as enabled
                    if ((Boolean) (hapticsEnabled instanceof J1.n_2 ? Boolean.TRUE : hapticsEnabled)) {
                        this.view.performHapticFeedback(4);
                    }
                    // The callback runs after the feedback step whether or not feedback fired.
                    this.callback.invoke(checked);
                    return Unit.INSTANCE;
                }
        }
    }

    public HapticClickHandler(View view, Function1 callback, int kind) {
        this.kind = kind;
        this.view = view;
        this.callback = callback;
    }
}
