/*
 * Shows and hides the on-screen keyboard for an attached view through the platform insets
 * controller, falling back to the base class where the controller is missing. showIme always asks
 * the controller to show the IME insets when one exists and then always defers to the base
 * implementation as well. hideIme prefers the controller path: it briefly registers a
 * controllable-insets listener to learn whether the IME can be controlled, uses InputMethodManager
 * to hide the soft input if not, then asks the controller to hide. The view field must be set
 * before either call for anything beyond the base behaviour to happen.
 */
package view.compat;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicBoolean;

import ime.ImeControllerBase;

public final class ImeController extends ImeControllerBase {
    public View view;

    @Override
    public final void showIme() {
        WindowInsetsController controller = null;
        View view = this.view;
        if (view != null && Build.VERSION.SDK_INT < 33) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).isActive();
        }
        if (view != null) {
            controller = view.getWindowInsetsController();
        }
        if (controller != null) {
            controller.show(WindowInsets.Type.ime());
        }
        // Runs even after the controller path, so the base class always sees the show request.
        super.showIme();
    }

    @Override
    public final void hideIme() {
        View view = this.view;
        WindowInsetsController controller = null;
        if (view != null) {
            controller = view.getWindowInsetsController();
        }
        if (controller != null) {
            // The platform calls a newly added controllable-insets listener right away with the
            // current controllable types, so the flag can be read right after registration.
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            FieldSetterLambda fieldSetterLambda = new FieldSetterLambda(atomicBoolean);
            controller.addOnControllableInsetsChangedListener(fieldSetterLambda);
            // If the flag stays false, the IME is hidden through InputMethodManager using the
            // view's window token as well as through the controller.
            if (!atomicBoolean.get() && view != null) {
                ((InputMethodManager) view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // The listener is removed straight away; it is only needed for the check above.
            controller.removeOnControllableInsetsChangedListener(fieldSetterLambda);
            controller.hide(WindowInsets.Type.ime());
            // Returning here skips the base hideIme, which runs only when no controller is
            // available.
            return;
        }
        super.hideIme();
    }

    public ImeController(Object host, int flags) {
        super(host, flags);
    }
}
