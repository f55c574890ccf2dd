/*
 * Drives the strategies list and its detail pane under Robolectric on a screen 1000dp wide, so the
 * first strategy's detail renders beside the list. setUp starts MarketsStub, sets the global
 * Handover flags and composes the tab, then waits for both the strategy name and a detail-only log
 * line. Each test acts only through taps and dialogs. It then checks the outcome on the server
 * side through Paper (detail, byId, storedToken), polling with waitUntil because each action
 * finishes after its UI message.
 */
package `fun`.harshit.keelmoney.markets.ui

import android.app.Application
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.ui.AppTheme
import app.ui.PanelContent
import `fun`.harshit.keelmoney.markets.MarketsStub
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.handover.Handover
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StandInKeyStore

// The strategies tab (list, and the detail beside it on a wide screen) against the stand-in
// server's paper strategy "BTC trend cross" (stubs/data/paper.json).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1000dp-h3000dp")
class StrategiesScreenTest {
    @get:Rule val rule = createComposeRule()
    /**
     * The strategy id behind "BTC trend cross"; Paper.detail, Paper.byId, Paper.storedToken and
     * the OTP endpoint are all keyed on it.
     */
    private val id = "btc-cross"

    @Before fun setUp() {
        MarketsStub.start(RuntimeEnvironment.getApplication())
        // Go live and the kill switch need live trading allowed in this app (see Handover).
        Handover.enabled = true
        Handover.liveAllowed = true
        rule.setContent { AppTheme.ProvideAppTheme { PanelContent.RenderPanel { LazyColumn { strategiesItems() } } } }
        // The list, then the first strategy's whole detail beside it.
        rule.waitFor("BTC trend cross")
        // The name alone shows only that the list has loaded; this log line appears only in the
        // detail pane, so tests start with both loaded.
        rule.waitFor("started with 10000")
    }

    /**
     * The screen carries buttons with the same labels (Reset, Delete, Stop, Start), so the match
     * is narrowed to a clickable node inside a dialog; onNode fails if none or more than one
     * match.
     */
    private fun inDialog(text: String) =
        rule.onNode(hasText(text) and hasAnyAncestor(isDialog()) and hasClickAction()).performClick()

    /**
     * Reads the server's current state as status to mode, for example "running" to "paper" before
     * going live; tests compare first or second, or the whole pair.
     */
    private fun status() = runBlocking { Paper.detail(id, true).let { it.status to it.mode } }

    @Test fun theListWithSummaryAndCards() {
        listOf("Paper trading", "1 running of 1", "amounts in USDT", "Capital", "10,000", "Equity now",
            "Profit / loss, all time", "Running  ·  Binance  ·  BTCUSDT  ·  1h", "PAPER", "In market").forEach { rule.seen(it) }
    }

    @Test fun aDetailWithEquityPositionsTradesAndLogs() {
        listOf("Started with", "Total equity", "Metrics", "Winners", "Open positions", "Trades",
            "closed", "Chart", "Logs", "started with 10000").forEach { rule.seen(it) }
        rule.onAllNodesWithText("Trades").onLast().assertExists()
    }

    @Test fun stopStartResetAndDeleteThroughTheirDialogs() {
        rule.tap("Stop")
        rule.waitFor("Stopped BTC trend cross")
        // The message can show before the server reports the change, so the status is polled for
        // up to 10 seconds.
        rule.waitUntil(10_000) { status().first == "stopped" }
        rule.tap("Start")
        rule.waitFor("Started BTC trend cross")
        rule.waitUntil(10_000) { status().first == "running" }
        rule.tap("Reset")
        rule.waitFor("Reset BTC trend cross?")
        // The capital field in the reset dialog is the last text-input node, after any on the
        // screen beneath it.
        val field = rule.onAllNodes(hasSetTextAction()).onLast()
        field.performTextClearance()
        field.performTextInput("0")
        inDialog("Reset")
        // A capital of 0 is refused with this message and the dialog stays open, so the same field
        // is cleared and reused below.
        rule.waitFor("Enter a starting capital above 0")
        field.performTextClearance()
        field.performTextInput("2500")
        inDialog("Reset")
        // The new starting capital is checked on the server as an exact double.
        rule.waitUntil(10_000) { runBlocking { Paper.detail(id, true).capital0 } == 2500.0 }
        // The controls stay disabled until the reset has ended with its message.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Reset BTC trend cross").fetchSemanticsNodes().isNotEmpty() }
        rule.tap("Delete")
        rule.waitFor("Delete BTC trend cross?")
        inDialog("Delete")
        rule.waitFor("Deleted BTC trend cross")
        rule.waitFor("No strategies yet")
        // "No strategies yet" only shows the list is empty; the byId check confirms the server no
        // longer has the strategy.
        assertNull(Paper.byId(id))
    }

    @Test fun goLiveWithTheCodeAndTheKillSwitchWithItsToken() {
        // The live token is kept in Paper's encrypted token vault, so the key provider must be
        // registered before Go live writes it.
        StandInKeyStore.install()
        rule.tap("Go live")
        rule.waitFor("Go live with BTC trend cross?")
        inDialog("Send code")
        rule.waitFor("Enter the code")
        // The one-time code is fetched from MarketsStub's OTP endpoint for this id; the !! fails
        // the test if the response lacks it.
        val otp = MarketsStub.call("GET", "/_stub/otp/$id")["otp"]!!.jsonPrimitive.content
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput(otp)
        inDialog("Go live")
        rule.waitFor("BTC trend cross is live")
        val token = runBlocking { Paper.storedToken(id) }!!
        // The dialog must display exactly the token that was stored.
        rule.waitFor(token)
        inDialog("Done")
        // The mode, not the status, turns "live" once the dialog is dismissed.
        rule.waitUntil(10_000) { status().second == "live" }
        // Live, Stop and Start ask first.
        rule.waitFor("Kill: stop this live strategy")
        rule.tap("Stop")
        rule.waitFor("This strategy is in LIVE mode, it can trade real money.")
        inDialog("Stop")
        // Its message first: it shows for a while only, and the status check below takes its time.
        rule.waitFor("Stopped BTC trend cross")
        rule.waitUntil(10_000) { status().first == "stopped" }
        rule.tap("Start")
        // In live mode Start also asks first, so it is confirmed in its dialog.
        inDialog("Start")
        rule.waitFor("Started BTC trend cross")
        rule.waitUntil(10_000) { status().first == "running" }
        rule.tap("Kill: stop this live strategy")
        rule.waitFor("Kill BTC trend cross?")
        // The key, as the user pastes it (the dialog also fills in the stored one).
        val key = rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        key.performTextClearance()
        key.performTextInput(token)
        inDialog("Kill")
        // Killing both stops the strategy and drops it back to paper mode, so the whole pair is
        // compared.
        rule.waitUntil(10_000) { status() == ("killed" to "paper") }
        assertEquals(null, runBlocking { Paper.storedToken(id) })
    }
}
