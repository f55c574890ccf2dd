/*
 * Composes MarketsPanel on its own with store keys seeded first, then checks the readout, window
 * controls, chart styles, indicators, symbol picking, order flow, funding, alerts and a relay 401
 * against the stub. show writes each pair through MarketsEnv.kvPut before setContent, so the panel
 * starts from those values; eth is show with Binance ETHUSDT on 1h plus any extra pairs. Most
 * tests wait for "90 of 500", the visible and loaded candle counts, before acting. Reference
 * values come from Markets.load or the stub's endpoints, so the assertions track its data.
 */
package `fun`.harshit.keelmoney.markets.ui

import android.app.Application
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.ui.AppTheme
import app.ui.PanelContent
import `fun`.harshit.keelmoney.StubServer
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.MarketsStub
import `fun`.harshit.keelmoney.markets.data.Markets
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The chart panels of the Markets hub (MarketsPanel) against stubs/server.py: candles through the
// relay, its websocket, the server indicators, funding and alerts.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1000dp-h2400dp")
class ChartsTest {
    @get:Rule val rule = createComposeRule()

    @Before fun setUp() = MarketsStub.start(RuntimeEnvironment.getApplication())

    private fun show(vararg kv: Pair<String, String>) {
        kv.forEach { (k, v) -> MarketsEnv.kvPut(k, v) }
        rule.setContent { AppTheme.ProvideAppTheme { PanelContent.RenderPanel { MarketsPanel() } } }
    }

    /**
     * The spread puts the caller's pairs after the ETHUSDT/1h defaults.
     */
    private fun eth(vararg kv: Pair<String, String>) = show("mk_sym_Binance" to "ETHUSDT", "mk_int_Binance" to "1h", *kv)

    private fun waitFor(text: String, gone: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() != gone
    }

    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()

    /**
     * Clicks by content description, used for icon buttons that have no text.
     */
    private fun desc(d: String) = rule.onNodeWithContentDescription(d).performClick()

    private fun kv(k: String) = MarketsEnv.kvGet(k)

    /** The texts of the screen in order; a readout value follows its label. */
    private fun texts(): List<String> {
        fun walk(n: SemanticsNode): List<String> =
            listOfNotNull(n.config.getOrNull(SemanticsProperties.Text)?.joinToString()) + n.children.flatMap(::walk)
        return rule.onAllNodes(SemanticsMatcher("root") { it.parent == null }, true).fetchSemanticsNodes().flatMap(::walk)
    }

    /**
     * The text right after the label. For example, texts [..., "C", "2,345.67", ...] give
     * "2,345.67" for "C".
     */
    private fun value(label: String) = texts().let { it[it.indexOf(label) + 1] }

    @Test fun aPanelLoadsCandlesAndShowsTheReadout() {
        eth()
        waitFor("90 of 500")
        val last = runBlocking { Markets.load("Binance", "ETHUSDT", "1h") }.candles.last()
        rule.onNodeWithText("ETHUSDT · Binance").assertExists()
        // The readout shows the last candle's time in the default locale as d MMM HH:mm, for
        // example "3 Mar 14:00".
        rule.onNodeWithText(SimpleDateFormat("d MMM HH:mm", Locale.getDefault()).format(Date(last.t))).assertExists()
        // Commas are grouping separators and are stripped before each of O, H, L and C is parsed.
        listOf("O", "H", "L", "C").forEach { assertTrue(value(it).replace(",", "").toDouble() > 0) }
        listOf("EMA (21)", "RSI (14)").forEach { rule.onAllNodesWithText(it, substring = true).onFirst().assertExists() }
    }

    @Test fun aWebsocketTickUpdatesTheLastCandle() {
        eth()
        waitFor("90 of 500")
        val rest = runBlocking { Markets.load("Binance", "ETHUSDT", "1h") }.candles.last()
        waitFor("Live, last tick")
        // Passes once the displayed close differs from the REST close formatted by price, and a
        // "Bid" text has appeared.
        rule.waitUntil(10_000) { value("C") != price(rest.c) && "Bid" in texts() }
    }

    @Test fun zoomPanLatestAndAllMoveTheWindow() {
        eth()
        waitFor("90 of 500")
        desc("Zoom in")
        // One zoom step narrows 90 visible candles to 64, and the count is persisted under mk_vis.
        waitFor("64 of 500")
        assertEquals("64", kv("mk_vis"))
        desc("Zoom out")
        waitFor("90 of 500")
        // The first date-time text, for example "3 Mar 14:00", marks the current window for the
        // pan check.
        val latest = texts().first { it.matches(Regex("\\d+ \\w+ \\d\\d:\\d\\d")) }
        desc("Pan back in time")
        // Panning must move that label off screen; Latest then has to bring it back.
        rule.waitUntil { latest !in texts() }
        click("Latest")
        waitFor(latest)
        click("All")
        // All shows every loaded candle and stores 500.
        waitFor("500 of 500")
        assertEquals("500", kv("mk_vis"))
    }

    @Test fun changingTheChartType() {
        eth()
        waitFor("90 of 500")
        click("Style")
        // Heikin Ashi derives each open from the previous bar, so the test waits for O to change.
        val open = value("O")
        click("Heikin Ashi")
        rule.waitUntil { value("O") != open }
        assertEquals("Heikin Ashi", kv("mk_ctype"))
    }

    @Test fun anRsiIsAddedAndRemovedWithUndo() {
        // Starts with one EMA, so the count reads 1 and the stored list has a known first entry.
        eth("mk_insts" to "ema/21")
        waitFor("90 of 500")
        click("Indicators")
        waitFor("Indicators (1)")
        click("Add indicator")
        rule.onNode(hasSetTextAction()).performTextInput("Overbought")
        click("RSI")
        waitFor("Period")
        click("Save")
        waitFor("Indicators (2)")
        // Indicators are stored as kind/period entries joined by ";".
        assertEquals("ema/21;rsi/14", kv("mk_insts"))
        desc("Remove RSI (14)")
        waitFor("Removed RSI (14)")
        assertEquals("ema/21", kv("mk_insts"))
        click("Undo")
        waitFor("Indicators (2)")
        assertEquals("ema/21;rsi/14", kv("mk_insts"))
        click("Done")
        waitFor("RSI (14)")
    }

    @Test fun aServerIndicatorIsDrawnOnTheChart() {
        // A polled market: the server computes once the candles have held still for 1.2 s.
        show("mk_market" to "US", "mk_sym_US" to "AAPL", "mk_int_US" to "1h", "mk_insts" to "")
        waitFor("90 of 500")
        click("Indicators")
        click("Add indicator")
        click("Server library")
        waitFor("Simple moving average")
        click("Simple moving average")
        waitFor("length")
        rule.onNode(hasSetTextAction()).performTextReplacement("10")
        click("Save")
        // A server indicator is stored with a "srv:" prefix before its name and length.
        assertEquals("srv:sma/10", kv("mk_insts"))
        click("Done")
        waitFor("SMA 10 ")
    }

    @Test fun pickingAnotherSymbol() {
        eth()
        waitFor("90 of 500")
        // The symbol button is reached by its description, "Symbol " plus the current symbol.
        desc("Symbol ETHUSDT")
        waitFor("Pick a symbol")
        click("SOLUSDT")
        waitFor("SOLUSDT · Binance")
        assertEquals("SOLUSDT", kv("mk_sym_Binance"))
        waitFor("90 of 500")
    }

    @Test fun howFarBackWithAnInvalidRangeShowsItsError() {
        eth()
        waitFor("90 of 500")
        click("How far back?")
        rule.onNode(hasSetTextAction()).performTextInput("lots")
        // An unparsable range puts Error semantics on the field. Load then keeps the dialog's hint
        // and leaves mk_hist unwritten.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)).assertExists()
        click("Load")
        rule.onNodeWithText("For years of history", substring = true).assertExists()
        assertEquals(null, kv("mk_hist"))
        rule.onNode(hasSetTextAction()).performTextReplacement("30d")
        click("Load")
        // 30d at 1h loads 722 candles, while the window stays at 90.
        waitFor("90 of 722")
        assertEquals("30d", kv("mk_hist"))
    }

    @Test fun twoPanelsSideBySideKeepTheirOwnSymbols() {
        // The second panel's keys carry a "_1" suffix, including its per-market symbol key.
        eth("mk_market_1" to "Binance Perp", "mk_sym_Binance Perp_1" to "SOLUSDT")
        waitFor("90 of 500")
        desc("2 charts")
        waitFor("SOLUSDT · Binance Perp")
        assertEquals("2", kv("mk_count"))
        val left = rule.onNodeWithText("ETHUSDT · Binance").fetchSemanticsNode().boundsInRoot
        val right = rule.onNodeWithText("SOLUSDT · Binance Perp").fetchSemanticsNode().boundsInRoot
        // Side by side: the left header ends before the right one starts, and both share a top
        // edge.
        assertTrue(left.right <= right.left && left.top == right.top)
        desc("Symbol ETHUSDT")
        click("BTCUSDT")
        waitFor("BTCUSDT · Binance")
        rule.onNodeWithText("SOLUSDT · Binance Perp").assertExists()
        // Picking for the first panel changes only mk_sym_Binance; the second panel's key keeps
        // SOLUSDT.
        assertEquals("BTCUSDT" to "SOLUSDT", kv("mk_sym_Binance") to kv("mk_sym_Binance Perp_1"))
    }

    @Test fun theOrderBookAndTheTradeTape() {
        eth()
        waitFor("90 of 500")
        click("Order book")
        waitFor("of the top 12 levels")
        listOf("Bids", "Asks").forEach { rule.onNodeWithText(it).assertExists() }
        click("Trades")
        waitFor("trades: buyers took")
        // The order-flow view chosen is stored under mk_flow.
        assertEquals("trades", kv("mk_flow"))
    }

    @Test fun fundingCompareOnAPerpetual() {
        show("mk_market" to "Binance Perp", "mk_int_Binance Perp" to "1h")
        waitFor("Funding: Binance and our estimate")
        // The server's funding streams have no points the app can read, so no estimate shows.
        waitFor("No estimate for this symbol yet")
        waitFor("+0.0100%")
        desc("Fold funding")
        waitFor("No estimate for this symbol yet", gone = true)
        // Folding stores "1" under mk_fund_fold and hides the estimate note.
        assertEquals("1", kv("mk_fund_fold"))
    }

    @Test fun anAlertIsCreatedToggledAndDeleted() {
        eth()
        waitFor("90 of 500")
        click("Alerts")
        waitFor("No alerts yet")
        click("New alert")
        click("At or above")
        // The first text field names the alert; clicking that name below toggles the alert.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("ETH up")
        click("Save alert")
        // The options button appears once the alert has been saved.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Alert options").fetchSemanticsNodes().isNotEmpty() }
        // The stub's alerts for this market and symbol, as JSON text.
        fun stored() = MarketsStub.call("GET", "/actions/markets/alerts?market=Binance&symbol=ETHUSDT")["alerts"].toString()
        // "At or above" is stored as op ">=", and a new alert is enabled.
        assertTrue(stored(), stored().contains("\"op\":\">=\"") && stored().contains("\"enabled\":true"))
        click("ETH up")
        // Tapping the alert disables it on the server.
        rule.waitUntil { stored().contains("\"enabled\":false") }
        desc("Alert options")
        click("Delete alert")
        click("Delete")
        waitFor("No alerts yet")
        // Deleting the only alert leaves an empty JSON array.
        assertEquals("[]", stored())
    }

    @Test fun aRelay401ShowsTheTokenMessage() {
        // Forces the stub's status; finally restores status(0) so the forced status does not carry
        // into later tests.
        StubServer.status(401)
        try {
            eth()
            waitFor("Token rejected (401). Check the tracker token in Settings.")
        } finally {
            StubServer.status(0)
        }
    }
}
