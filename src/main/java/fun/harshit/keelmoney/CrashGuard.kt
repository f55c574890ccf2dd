/*
 * Captures an uncaught crash into a report file in the app's files directory, then on the next
 * launch lets an activity read, show and clear it. install must run early, because it chains a new
 * process-wide handler onto whatever handler was set before; last treats a missing, blank or
 * unreadable file as no report; show builds a plain view-based screen whose retry clears the file
 * first, so the report is not shown again.
 */
package `fun`.harshit.keelmoney

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import java.io.File
import java.util.Date

internal object CrashGuard {
    private const val FILE = "last_crash.txt"

    // Saves the crash report for the next start, then hands the crash on to the previous handler.
    fun install(app: Application) {
        // Read before replacing it, because reading it afterwards would return the new handler and
        // delegate to itself.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            runCatching {
                // Any exception while building or storing the report is swallowed by runCatching,
                // so the crash still reaches the previous handler.
                File(app.filesDir, FILE).writeText("Keel Money 0.4.0, thread ${t.name}, ${Date()}\n\n${Log.getStackTraceString(e)}")
            }
            previous?.uncaughtException(t, e)
        }
    }

    /**
     * Gives null when the file is missing, blank or throws on read, so a non-null result always
     * has visible text.
     */
    fun last(ctx: Context): String? = runCatching {
        File(ctx.filesDir, FILE).takeIf { it.exists() }?.readText()?.takeUnless { it.isBlank() }
    }.getOrNull()

    fun clear(ctx: Context) {
        // Failures are ignored; a file that survives delete will show again next start.
        runCatching { File(ctx.filesDir, FILE).delete() }
    }

    fun show(a: Activity, report: String, retry: () -> Unit) {
        // The default colour -1 is the ARGB int 0xFFFFFFFF, opaque white.
        fun text(s: String, sp: Float, mono: Boolean = false, color: Int = -1): TextView {
            val v = TextView(a)
            v.text = s
            v.textSize = sp
            v.setTextColor(color)
            if (mono) v.typeface = Typeface.MONOSPACE
            v.setTextIsSelectable(true)
            return v
        }
        // 16dp in pixels, e.g. density 2.75 gives 44; the top padding is three times this.
        val p = (16 * a.resources.displayMetrics.density).toInt()
        val col = LinearLayout(a).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(p, p * 3, p, p)
            setBackgroundColor(Color.parseColor("#0C0A12"))
        }
        col.addView(text("Keel Money stopped last time", 20f))
        col.addView(text("This is why. Tap Copy and send it, or Try again.", 14f, color = Color.parseColor("#B7A9FF")).apply {
            setPadding(0, p / 2, 0, p)
        })
        val row = LinearLayout(a).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.START }
        row.addView(Button(a).apply {
            text = "Copy"
            setOnClickListener {
                val cb = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cb.setPrimaryClip(ClipData.newPlainText("Keel Money crash", report))
                // Inside apply, text is the Button's label, so the button itself shows it copied.
                text = "Copied"
            }
        })
        row.addView(Button(a).apply {
            text = "Try again"
            // Clearing before retry lets the recreated activity's check find no report and load
            // the normal UI.
            setOnClickListener { clear(a); retry() }
        })
        col.addView(row)
        col.addView(text(report.take(6000), 11f, mono = true).apply { setPadding(0, p, 0, 0) })
        // The ScrollView lets a long stack trace scroll, and it holds the whole column as its
        // single child.
        a.setContentView(ScrollView(a).apply { addView(col, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) })
    }
}
