/*
 * Debounces content change notifications. Each onChange removes any pending callback from the
 * handler and posts it again after delayMillis, so a burst of changes leads to a single run
 * delayMillis after the last one.
 */
package app.ui;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class ThrottledContentObserver extends ContentObserver {
    public final Handler handler;

    public final StartupTask callback;

    public final long delayMillis;

    @Override
    public final void onChange(boolean b) {
        Handler handler = this.handler;
        StartupTask callback = this.callback;
        handler.removeCallbacks(callback);
        handler.postDelayed(callback, delayMillis);
    }

    @Override
    public final void onChange(boolean b, Uri uri) {
        // The Uri variant forwards to the single-argument one, so both delivery paths share the
        // same debounce.
        onChange(b);
    }

    public ThrottledContentObserver(Handler handler, StartupTask callback,
            long delayMillis) {
        super(handler);
        this.handler = handler;
        this.callback = callback;
        this.delayMillis = delayMillis;
    }
}
