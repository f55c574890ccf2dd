/*
 * Keeps a single lazily created ViewCompositionContext holding the theme's PrefsStore and the
 * application context. It reads the saved theme JSON from that store at most once per process.
 * themeStore fills the volatile store field with double-checked locking on this instance, so
 * concurrent first callers share one store. loadSavedTheme goes through themeStore and hands the
 * string, or null, to AppTheme.applyJson.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.storage.PrefsStore;

/**
 * Loads the saved theme.
 */
public final class ThemeSync {
    public static final ThemeSync INSTANCE = new ThemeSync();

    public static volatile boolean loaded;

    public static volatile ViewCompositionContext store;

    /** Apply the cached theme JSON, only once per process. */
    public final void loadSavedTheme(Context context) {

        if (loaded) {
            return;
        }
        // The flag is set before the read, so later calls return at once even if the read below
        // fails.
        loaded = true;
        PrefsStore holder = (PrefsStore) themeStore(context).prefs;
        holder.getClass();
        Object json = null;
        try {
            // A missing "json" key or any Throwable from the read leaves json null, and applyJson
            // is still called with that null.
            json = ((SharedPreferences) (holder).prefs).getString("json", null);
        } catch (Throwable e) {
            json = null;
        }
        AppTheme.applyJson((String) json);
    }

    public final ViewCompositionContext themeStore(Context context) {
        PrefsStore constructor;
        ViewCompositionContext store = ThemeSync.store;

        if (store == null) {
            synchronized (this) {
                // Re-reading the field inside the lock stops a second thread that waited here from
                // replacing the store the first thread created.
                store = ThemeSync.store;
                if (store == null) {
                    constructor = new PrefsStore(context);
                    store = new ViewCompositionContext();
                    store.prefs = constructor;
                    store.namespace = "com.example.studylauncher.theme";
                    // Only the application context is kept, so the passed context is not held by
                    // this static store.
                    store.context = context.getApplicationContext();
                    ThemeSync.store = store;
                }
            }
        }
        return store;
    }

}
