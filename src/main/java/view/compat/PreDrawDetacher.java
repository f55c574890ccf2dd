package view.compat;

import android.view.View;
import android.view.ViewTreeObserver;

import actions.PendingAction;

/**
 * Runs a pending action once, just before the next draw of a view, and then removes itself from
 * both the view's tree observer and its attach-state listeners. If the view is detached first, it
 * removes itself the same way but never runs the action. Because a cached ViewTreeObserver can
 * stop being alive, both removal paths check isAlive and fall back to the view's current observer.
 */
public final class PreDrawDetacher implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final PendingAction action;
    public final View view;
    public ViewTreeObserver observer;

    public PreDrawDetacher(View view, PendingAction action) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.action = action;
    }

    @Override
    public final boolean onPreDraw() {
        // A dead observer can't have listeners removed from it, so the view's current observer is
        // used instead.
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        } else {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        this.view.removeOnAttachStateChangeListener(this);
        this.action.run();
        // Returning true lets the pending draw go ahead.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // Re-reads the observer on attach, since the view may then report a different one.
        this.observer = view.getViewTreeObserver();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        } else {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        this.view.removeOnAttachStateChangeListener(this);
    }
}
