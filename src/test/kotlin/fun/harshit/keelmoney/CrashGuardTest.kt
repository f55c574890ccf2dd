/*
 * Checks CrashGuard's two halves: install() records an uncaught thread exception to last_crash.txt
 * and passes it on to the previous handler, and show() renders that report with Copy and Try
 * again. last() reads the report back and treats a blank file as none. Try again runs the callback
 * and clears the report.
 */
package `fun`.harshit.keelmoney

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

// KeelMoneyApp is not in the build yet, so these run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashGuardTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test fun aThreadThatDiesLeavesAReportForTheNextStart() {
        // No report file yet gives null, and so does a file holding only whitespace.
        assertNull(CrashGuard.last(app))
        File(app.filesDir, "last_crash.txt").writeText(" \n")
        assertNull(CrashGuard.last(app))

        // The default handler is swapped for one that records what reaches it, so the test can see
        // that install() passes the exception on. The finally block restores the original for
        // other tests.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        var passedOn: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        try {
            CrashGuard.install(app)
            Thread { throw IllegalStateException("boom") }.apply { name = "worker"; start(); join() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        val report = CrashGuard.last(app)!!
        // The report begins with the app name and version and the dying thread's name; the message
        // shows on failure.
        assertTrue(report, report.startsWith("Keel Money 0.4.0, thread worker, "))
        assertTrue(report.contains("IllegalStateException: boom"))
        assertTrue(passedOn is IllegalStateException)
    }

    @Test fun theReportScreenCopiesAndTriesAgain() {
        // A plain Activity is enough, because show() builds its screen from Views.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        File(activity.filesDir, "last_crash.txt").writeText("trace")
        var retried = false
        CrashGuard.show(activity, "trace") { retried = true }

        // Flattens the view tree depth-first, so every TextView and Button under the content view
        // can be searched.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val views = all(activity.findViewById<View>(android.R.id.content)!!)
        val texts = views.filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.containsAll(listOf("Keel Money stopped last time", "trace")))
        val copy = views.filterIsInstance<Button>().first { it.text == "Copy" }
        copy.performClick()
        // After a click the button's label changes, and the clipboard then holds the report text.
        assertEquals("Copied", copy.text.toString())
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("trace", clip.getItemAt(0).text.toString())

        views.filterIsInstance<Button>().first { it.text == "Try again" }.performClick()
        assertTrue(retried)
        // Try again must also delete the report, so the next start does not show it again.
        assertNull(CrashGuard.last(activity))
    }
}
