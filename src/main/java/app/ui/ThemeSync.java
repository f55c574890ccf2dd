package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.storage.PrefsStore;
import app.tasks.BackgroundTask;

/**
 * Loads the saved theme and starts its background sync.
 */
public final class ThemeSync {
    public static final ThemeSync INSTANCE = new ThemeSync();

    public static volatile boolean loaded;

    public static volatile ViewCompositionContext store;

    // Apply the cached theme synchronously, then run the sync on a
    // background thread.
    public final void syncThemeInBackground(Context context) {
        // The store is created before the load, so the sync thread and loadSavedTheme share the
        // same instance.
        ViewCompositionContext store = themeStore(context);
        loadSavedTheme(context);
        Thread thread = new Thread(
                new BackgroundTask(store, 3));
        // The thread is a daemon, so it never keeps the JVM alive on its own.
        thread.setDaemon(true);
        thread.setName("theme-sync");
        thread.start();
    }

    /** Apply the cached theme JSON, only once per process. */
    public final void loadSavedTheme(Context context) {

        // The flag is set before the prefs read, so a read that throws is not retried later in the
        // process.
        if (loaded) {
            return;
        }
        loaded = true;
        J1.r_2 theme = AppContainer.theme;

        PrefsStore holder = (PrefsStore) themeStore(context).prefs;
        holder.getClass();
        Object json = null;
        try {
            // Any Throwable from the read becomes a failure value that is mapped to null below.
            // applyJson therefore receives either the saved string or null.
            json = ((SharedPreferences) (holder).prefs).getString("json", null);
        } catch (Throwable e) {
            json = K1.G_2.q(e);
        }
        if (json instanceof J1.n_2) {
            json = null;
        }
        AppContainer.applyJson((String) json);
    }

    public final ViewCompositionContext themeStore(Context context) {
        PrefsStore constructor;
        ViewCompositionContext store = ThemeSync.store;

        // Double-checked locking on the volatile field. Only the first caller builds the store,
        // and later callers skip the lock.
        if (store == null) {
            synchronized (this) {
                store = ThemeSync.store;
                if (store == null) {
                    constructor = new PrefsStore(context);
                    store = new ViewCompositionContext();
                    store.prefs = constructor;
                    store.namespace = "com.example.studylauncher.theme";
                    // The store keeps the application context rather than the one passed in.
                    store.context = context.getApplicationContext();
                    ThemeSync.store = store;
                }
            }
        }
        return store;
    }

}
