package view.compat;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import java.util.WeakHashMap;

import insets.InsetsHandler;

/**
 * Static helpers that apply accessibility and window-insets-animation settings to views, with a
 * separate path for platform versions below API 30. DEFAULT_IMPORTANCE is set in the static
 * initializer, so reading it forces the class to initialize. setWindowInsetsCallbackCompat uses
 * the platform animation callback on API 30 and above; below that it keeps a listener in a view
 * tag and only installs it as the apply-insets listener when a second tag slot is empty.
 */
public abstract class ViewCompatHelper {
    public static final int DEFAULT_IMPORTANCE;

    static {
        DEFAULT_IMPORTANCE = 0;
        new WeakHashMap();
    }

    public static void setAccessibilityDelegateCompat(ViewGroup viewGroup, AccessibilityDelegateHolder accessibilityDelegateCompat) {
        // An importance of 0 is the platform's automatic setting; it is raised to 1 (important) so
        // the delegate is consulted, while any explicit setting is left alone.
        if (viewGroup.getImportantForAccessibility() == DEFAULT_IMPORTANCE) {
            viewGroup.setImportantForAccessibility(1);
        }
        viewGroup.setAccessibilityDelegate(accessibilityDelegateCompat.platformDelegate);
    }

    public static void setWindowInsetsCallbackCompat(View view, InsetsHandler windowInsetsCallback) {
        PlatformInsetsAnimationCallback callback = null;
        if (Build.VERSION.SDK_INT >= 30) {
            // A null callback leaves the wrapper null, which clears any earlier animation
            // callback.
            if (windowInsetsCallback != null) {
                callback = new PlatformInsetsAnimationCallback(windowInsetsCallback);
            }
            view.setWindowInsetsAnimationCallback(callback);
            return;
        }
        PathInterpolator pathInterpolator = InsetsAnimationDefaults.interpolator;
        // When this tag slot holds a value, the apply-insets listener is never replaced or cleared
        // below.
        Object tag = view.getTag(2131165264);
        if (windowInsetsCallback == null) {
            // Clearing the stored listener tag removes the record of the listener even when the
            // apply-insets listener itself is kept.
            view.setTag(2131165272, null);
            if (tag == null) {
                view.setOnApplyWindowInsetsListener(null);
            }
        } else {
            InsetsAnimationListener listener = new InsetsAnimationListener(view, windowInsetsCallback);
            // The listener is stored in a tag so it can be found again later without touching the
            // apply-insets listener.
            view.setTag(2131165272, listener);
            if (tag == null) {
                view.setOnApplyWindowInsetsListener(listener);
            }
        }
    }
}
