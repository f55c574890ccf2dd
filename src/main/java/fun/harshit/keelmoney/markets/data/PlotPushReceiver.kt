package `fun`.harshit.keelmoney.markets.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import `fun`.harshit.keelmoney.markets.handover.Handover

/**
 * Captura secuencias numéricas impulsadas y logs en bruto para un stream del plotter.
 *
 * Extras reservados en el intent: "stream" (nombre), "t" (Number, epoch ms),
 * "value" (Number o String), "log" (String), "level" (String, por defecto "info").
 */
class PlotPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // While Handover is paused every broadcast is dropped, values and logs alike.
        if (Handover.paused) return
        val name = intent.getStringExtra("stream")?.trim() ?: return
        if (!PlotStreams.validName(name)) return

        // A missing or non-numeric "t" falls back to receive time, shared by the value and the
        // log.
        val t = (intent.extras?.get("t") as? Number)?.toLong() ?: System.currentTimeMillis()
        val v = (intent.extras?.get("value") as? Number)?.toDouble()

        // An unparsable String value skips only the numeric push; the log is still recorded.
        val numeric = v ?: (intent.extras?.get("value") as? String)?.toDoubleOrNull()
        if (numeric != null) PlotStreams.push(name, numeric, t)

        val log = intent.getStringExtra("log")
        if (log != null) {
            val level = intent.getStringExtra("level") ?: "info"
            PlotStreams.pushLog(name, level, log, t)
        }
    }
}
