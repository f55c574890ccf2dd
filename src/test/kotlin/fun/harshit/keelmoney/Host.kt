package `fun`.harshit.keelmoney

import android.app.Application
import `fun`.harshit.keelmoney.markets.MarketsStub
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInKeyStore
import stubs.StandInMarketsApp

/**
 * The host's part of a start here: what a device gives the app and Robolectric does not. The
 * stand-in server (stubs/server.py) and token provider (`keel.token`), the keystore stand-in,
 * WorkManager started as its startup provider would start it, the Keel Markets stand-in app, and
 * foreign intents that find no app (Keel People is not installed).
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
    }

    private fun tree(n: SemanticsNode): String = n.config.toString() + n.children.joinToString { tree(it) }

    /** Waits until the screen stops changing: loads from the server end off the main thread. */
    fun settle(rule: ComposeTestRule) {
        var last: String? = null
        repeat(16) {
            rule.waitForIdle()
            val now = runCatching { rule.onAllNodes(isRoot()).fetchSemanticsNodes().joinToString { tree(it) } }.getOrNull()
            if (now == last) return
            last = now
            Thread.sleep(200)
        }
    }
}
