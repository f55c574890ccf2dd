/*
 * Forwards window insets from a view to a callback as InsetsSnapshot values and converts the
 * callback's result back to platform insets. On API 30 and above every call goes straight to the
 * callback. Below API 30 it first dispatches the raw insets to InsetsCallbackDispatcher, then
 * passes a snapshot equal to the last recorded one to the callback without recording it again or
 * requesting insets, and after a new snapshot it also calls InsetsRequester.request on the view.
 * The callback must be an InsetsHandler, since each call casts it.
 */
package view.compat;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import insets.InsetsHandler;

public final class InsetsDispatcher implements View.OnApplyWindowInsetsListener {
    public InsetsSnapshot lastInsets;
    public final InsetsListener callback;
    public final View view;

    public InsetsDispatcher(View view, InsetsListener listener) {
        this.view = view;
        this.callback = listener;
        this.lastInsets = null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        InsetsSnapshot insets = InsetsSnapshot.of(view, windowInsets);
        if (Build.VERSION.SDK_INT < 30) {
            InsetsCallbackDispatcher.dispatch(windowInsets, this.view);
            // On the first call lastInsets is null and, by the equals contract, the comparison is
            // false, so the first snapshot is always recorded.
            if (insets.equals(this.lastInsets)) {
                return ((InsetsHandler) this.callback).onApplyInsets(view, insets).toPlatform();
            }
        }
        this.lastInsets = insets;
        InsetsSnapshot applied = ((InsetsHandler) this.callback).onApplyInsets(view, insets);
        if (Build.VERSION.SDK_INT >= 30) {
            return applied.toPlatform();
        }
        // Touches ViewCompatHelper so its static state is initialized.
        int defaultImportance = ViewCompatHelper.DEFAULT_IMPORTANCE;
        InsetsRequester.request(view);
        return applied.toPlatform();
    }
}
