package `fun`.harshit.keelmoney

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import `fun`.harshit.keelmoney.markets.MarketsStub
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInKeyStore
import stubs.StandInMarketsApp
import java.io.File

/**
 * The host's part of a start here: what a device gives the app and Robolectric does not. The
 * stand-in server (stubs/server.py) and token provider (`keel.token`), the keystore stand-in,
 * WorkManager started as its startup provider would start it, the Keel Markets stand-in app, the
 * system file picker, and foreign intents that find no app (Keel People is not installed).
 */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun prepare() {
        StubServer.start()
        if (System.getProperty("keel.token") == null) System.setProperty("keel.token", "t1")
        StandInKeyStore.install()
        MarketsStub.startWorkManager()
        StandInMarketsApp.install(app)
        shadowOf(app).checkActivities(true)
        val picker = ComponentName("com.android.documentsui", "Picker")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        listOf(Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT).forEach { action ->
            shadowOf(app.packageManager).addIntentFilterForActivity(picker, IntentFilter(action, "*/*").apply {
                addCategory(Intent.CATEGORY_OPENABLE); addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
    }

    /**
     * The system file picker: answers the request made since the last tap as the user would, with
     * a file in target/start/ (a new one to save, the last one saved to open).
     */
    fun pick(a: Activity): File? {
        val ask = shadowOf(a).nextStartedActivityForResult ?: return null
        val dir = File("target/start").apply { mkdirs() }
        val file = when (ask.intent.action) {
            Intent.ACTION_CREATE_DOCUMENT -> File(dir, ask.intent.getStringExtra(Intent.EXTRA_TITLE) ?: "document")
            Intent.ACTION_OPEN_DOCUMENT -> dir.listFiles { f -> f.name.endsWith(".json") }?.maxByOrNull { it.lastModified() }
            else -> null
        } ?: return null
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.absoluteFile)))
        return file
    }

    /**
     * Taps what is named [label] (a text or content description), scrolled to; a tappable one
     * comes first, as a page's title can carry its button's label.
     */
    fun tap(rule: ComposeTestRule, label: String) {
        val named = hasText(label) or hasContentDescription(label)
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(named) }
        val tappable = rule.onAllNodes(named and hasClickAction())
        (if (tappable.fetchSemanticsNodes().isEmpty()) rule.onAllNodes(named) else tappable).onFirst()
            .apply { runCatching { performScrollTo() } }.performClick()
    }

    private fun tree(n: SemanticsNode): String = n.config.joinToString { "${it.key.name}=${it.value}" } + n.children.joinToString { tree(it) }

    /** Waits until the screen stops changing: loads from the server end off the main thread. */
    fun settle(rule: ComposeTestRule) {
        var last: String? = null
        var same = 0
        repeat(25) {
            rule.waitForIdle()
            val now = runCatching { rule.onAllNodes(isRoot()).fetchSemanticsNodes().joinToString { tree(it) } }.getOrNull()
            same = if (now == last) same + 1 else 0
            if (same == 2) return
            last = now
            Thread.sleep(200)
        }
    }
}
