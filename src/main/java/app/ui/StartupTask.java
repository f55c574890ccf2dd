/*
 * Runnable with three modes. Mode 0 runs ContentUpdater.INSTANCE.update on the context. Mode 1
 * passes a mode 2 copy to a new single-thread executor. Every other mode calls r1.d_2.s with a new
 * h.a_2(1) and r1.d_2.a.
 */
package app.ui;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {
    public final int mode;
    public final Context context;

    public StartupTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ContentUpdater.INSTANCE.update(this.context);
                return;
            case 1:
                // Hands the work to a single background thread as mode 2
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 2));
                return;
            default: {
                h.a_2 runner = new h.a_2(1);
                J0.S_2 diagnostics = r1.d_2.a;
                r1.d_2.s(this.context, runner, diagnostics, false);
                return;
            }
        }
    }
}
