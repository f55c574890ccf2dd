/*
 * Callback that sets the stored dim amount on the window when invoked, does nothing for a null
 * window, and always returns J1.H_2.a.
 */
package app.ui;

import android.view.Window;

public final class SetWindowDimAmount implements W1.a_2 {
    public final Window window;
    public final float dimAmount;

    public SetWindowDimAmount(Window window, float dimAmount) {
        this.window = window;
        this.dimAmount = dimAmount;
    }

    @Override
    public final Object invoke() {
        Window w = this.window;
        if (w != null) {
            w.setDimAmount(this.dimAmount);
        }
        return J1.H_2.a;
    }
}
