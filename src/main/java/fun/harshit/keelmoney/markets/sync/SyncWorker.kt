package `fun`.harshit.keelmoney.markets.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Runs one sync pass; a failure or a false result asks WorkManager to retry.
 */
class SyncWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    /**
     * A thrown exception becomes false, so this never returns Result.failure(); errors always
     * retry.
     */
    override suspend fun doWork(): Result =
        if (runCatching { SyncEngine.runOnce() }.getOrDefault(false)) Result.success() else Result.retry()
}
