package `fun`.harshit.keelmoney.markets

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import `fun`.harshit.keelmoney.R

/**
 * The reminder of one economic calendar event, enqueued by the calendar board 15 minutes before
 * it (unique work "mkev-<id>"): posts a notification with the input data's title and text.
 */
class MarketEventWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val id = inputData.getString("id") ?: return Result.failure()
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "Market events", NotificationManager.IMPORTANCE_DEFAULT))
        val n = NotificationCompat.Builder(applicationContext, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(inputData.getString("title"))
            .setContentText(inputData.getString("text"))
            .setAutoCancel(true)
            .build()
        // One notification per event: a reminder set again for the same event replaces it.
        nm.notify(CHANNEL, id.hashCode(), n)
        return Result.success()
    }

    private companion object {
        const val CHANNEL = "market_events"
    }
}
