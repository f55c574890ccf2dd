/*
 * Drives the Markets hub under Robolectric with a Compose test rule. Each test composes the hub,
 * or one board of it, inside a lazy list, acts through visible texts and content descriptions,
 * then checks both the screen and the values the hub writes to the store read through
 * MarketsEnv.kvGet. The helpers poll with a 20 s ceiling because quotes, tickers, liquidations and
 * the calendar arrive asynchronously after MarketsStub.start. Expected P&L, sort orders and labels
 * are recomputed from MarketBoard or the stub's endpoints, so the assertions follow the stub's
 * data rather than fixed numbers. The reminder tests also start WorkManager and inspect the unique
 * work and the posted notification.
 */
package `fun`.harshit.keelmoney.markets.ui

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.workDataOf
import app.ui.AppTheme
import app.ui.PanelContent
import `fun`.harshit.keelmoney.markets.MarketEventWorker
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.MarketsStub
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.str
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.abs

// The Markets hub and its boards (watchlist, portfolio, crypto board, calendar, tools) against
// stubs/server.py, as MarketsPage shows them: the hub as an item of a lazy list.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h3000dp")
class BoardsTest {
    /**
     * The rule is exposed through its getter so JUnit can apply it; every setContent call below
     * goes through it.
     */
    @get:Rule val rule = createComposeRule()
    /**
     * A getter, so each use returns the Application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so MarketsStub.start has run for the current Application before
     * anything is composed.
     */
    @Before fun setUp() = MarketsStub.start(app)

    /**
     * The hub on the route [page] ("watch" ...), which a symbol opened on a board switches to
     * "charts"; with no page, the hub with its own chips.
     */
    private fun hub(page: String?) {
        // Compose state, so assigning it from the callback recomposes marketsItems on the new
        // route.
        var sub by mutableStateOf(page)
        rule.setContent {
            // The callback tests the captured page, not sub, so a hub started with null never
            // writes sub, even after navigating.
            AppTheme.ProvideAppTheme { PanelContent.RenderPanel { LazyColumn { marketsItems(sub) { if (page != null) sub = it } } } }
        }
    }

    /**
     * Polls the semantics tree until some node's text contains the piece, or with gone = true
     * until none does; waitUntil fails the test after 20 000 ms.
     */
    private fun waitFor(text: String, gone: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() != gone
    }

    /**
     * Exact text, first match in tree order, so a label that appears twice resolves to the earlier
     * node.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()

    /**
     * Exact matches only, which is how a duplicate row would show up as a count above 1.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    /**
     * An editable node whose text or label contains the piece; actions on it fail unless exactly
     * one node matches.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label, substring = true))

    private fun kv(k: String) = MarketsEnv.kvGet(k)

    /**
     * Every visible text in tree order, depth first; a node holding several text entries is joined
     * with ", ".
     */
    private fun texts(): List<String> {
        fun walk(n: SemanticsNode): List<String> =
            listOfNotNull(n.config.getOrNull(SemanticsProperties.Text)?.joinToString()) + n.children.flatMap(::walk)
        // Roots are the nodes without a parent, so dialogs and popups in their own windows are
        // included; the unmerged tree keeps each text element separate.
        return rule.onAllNodes(SemanticsMatcher("root") { it.parent == null }, true).fetchSemanticsNodes().flatMap(::walk)
    }

    @Test fun watchlistAddsShowsQuotesRemovesWithUndoAndOpensAChart() {
        hub("watch")
        waitFor("Nothing here yet")
        click("Add")
        // Add with an empty symbol field leaves the list empty.
        rule.onNodeWithText("Nothing here yet").assertExists()
        // Typed in lower case; the store below holds it upper-cased and prefixed with its market,
        // joined by "|".
        field("symbol, e.g.").performTextInput("solusdt")
        click("Add")
        waitFor("Nothing here yet", gone = true)
        assertEquals("Binance|SOLUSDT", kv("mk_watch"))
        // The same pair again is ignored.
        field("symbol, e.g.").performTextInput("SOLUSDT")
        click("Add")
        assertEquals(1, count("SOLUSDT"))
        // The quote poll and the relay's mini tickers fill the price and the day's change.
        rule.waitUntil(20_000) { texts().any { it.matches(Regex("[▲▼] [+-]?\\d+\\.\\d\\d%")) } }
        rule.onNodeWithContentDescription("Remove SOLUSDT from watchlist").performClick()
        waitFor("Removed SOLUSDT")
        // Removal writes the store before Undo is pressed, so Undo has to write the pair back.
        assertEquals("", kv("mk_watch"))
        click("Undo")
        waitFor("Nothing here yet", gone = true)
        assertEquals("Binance|SOLUSDT", kv("mk_watch"))
        click("SOLUSDT")
        waitFor("SOLUSDT · Binance")
        // Opening the row changes three keys together: the market, that market's symbol and the
        // sub-route.
        assertEquals(listOf("Binance", "SOLUSDT", "charts"), listOf(kv("mk_market"), kv("mk_sym_Binance"), kv("mk_sub")))
        // After a restart the store still holds the list. (MarketBoard.watchlist() splits it on
        // the blanked delimiters, so the board reads no items back from it.)
        MarketsEnv.init(app)
        assertEquals("Binance|SOLUSDT", kv("mk_watch"))
    }

    // Wide: under Robolectric a text field in a dialog on a narrow window never settles.
    @Test @Config(qualifiers = "w1000dp-h3000dp")
    fun portfolioAddsAHoldingAndShowsItsTotalAndPnl() {
        hub("portfolio")
        waitFor("No holdings yet")
        click("Add holding")
        field("Symbol").performTextInput("btcusdt")
        field("Quantity").performTextInput("half")
        field("Average price you paid").performTextInput("50000")
        click("Save")
        // An unparsable quantity keeps the dialog open and saves nothing.
        rule.onNodeWithText("Save").assertExists()
        // null, not an empty string: the key has not been written at all.
        assertEquals(null, kv("mk_port"))
        field("Quantity").performTextReplacement("0.5")
        click("Save")
        waitFor("Save", gone = true)
        // Stored as market|symbol|quantity|average price, with the price as a Double, so 50000
        // reads back as 50000.0.
        assertEquals("Binance|BTCUSDT|0.5|50000.0", kv("mk_port"))
        waitFor("0.5 @ ")
        // Prices format as a bare currency sign (blanked format), the percentages in full.
        // The row's P&L shows once the holding is quoted; the total then counts the quote.
        rule.waitUntil(20_000) { texts().any { it.startsWith("▲ +$") || it.startsWith("▼ -$") } }
        // Matches, for example, "Total in $: $  ·  +$  (+1.25%)". Two spaces follow each $, and
        // only the sign and the percentage are captured.
        val total = Regex("Total in \\$: \\$ {2}· {2}([+-])\\$ {2}\\(([+-]?\\d+\\.\\d\\d)%\\)")
        val (sign, pct) = total.matchEntire(texts().first { total.matches(it) })!!.destructured
        // The same quote call the board relies on, so the expected percentage follows whatever the
        // stub returns.
        val last = runBlocking { MarketBoard.quotes(listOf("Binance" to "BTCUSDT")) }.values.single().last
        // For example, a last price of 51000 gives (51000 − 50000) / 50000 × 100 = 2.0, so "+" and
        // about 2.00 are expected.
        val expected = (last - 50000) / 50000 * 100
        assertEquals(if (expected >= 0) "+" else "-", sign)
        // The shown and recomputed percentages may differ by up to 0.2 percentage points.
        assertTrue("$pct vs $expected", abs(pct.toDouble() - expected) < 0.2)
    }

    @Test fun cryptoBoardSortsByVolumeMoveAndBasisAndOpensASymbol() {
        hub("crypto")
        waitFor("Average funding / 8 h")
        waitFor("Fear & Greed")
        // The label comes from the stub's fear-and-greed endpoint. The two leading spaces and the
        // "(yesterday " suffix pin it to the gauge line.
        waitFor("  " + MarketsStub.call("GET", "/actions/markets/feargreed").str("label") + "  (yesterday ")
        // Liquidations stream in from the relay's websocket.
        waitFor("Waiting for the next one…", gone = true)
        // Switches the board to its list view, where the sort chips below apply.
        click("List")
        val board = runBlocking { MarketBoard.perpBoard() }
        val symbols = board.map { it.symbol }.toSet()
        // Texts after the last "Funding" text that name a board symbol, in screen order; symbols
        // shown earlier on the screen are not counted.
        fun listed(): List<String> = texts().let { t -> t.drop(t.lastIndexOf("Funding")).filter { it in symbols } }
        // All three rows must be rendered before the order is compared.
        rule.waitUntil { listed().size == 3 }
        // The default order is descending quote volume, recomputed from perpBoard instead of
        // written out.
        assertEquals(board.sortedByDescending { it.quoteVol }.map { it.symbol }, listed())
        click("24 h up")
        assertEquals(board.sortedByDescending { it.change24 }.map { it.symbol }, listed())
        click("Basis")
        // The basis order is written out rather than derived from the board data.
        assertEquals(listOf("ETHUSDT", "BTCUSDT", "SOLUSDT"), listed())
        // onLast picks the list row, the last SOLUSDT on screen.
        rule.onAllNodesWithText("SOLUSDT").onLast().performClick()
        // The board's symbols arrive whole (the suffix to strip is blanked), and USDT is added.
        assertEquals("Binance Perp" to "SOLUSDTUSDT", kv("mk_market") to kv("mk_sym_Binance Perp"))
    }

    @Test fun calendarFiltersByImpactAndCountryAndSetsAndClearsAReminder() {
        // Started before composing, because setting a reminder below enqueues work.
        MarketsStub.startWorkManager()
        hub("calendar")
        // Each row shows the country code, two spaces, then the event title.
        waitFor("US  FOMC Meeting Minutes")
        // High impact first: the medium PMI shows from "Medium+".
        assertEquals(0, count("EU  HCOB Manufacturing PMI"))
        click("Medium+")
        waitFor("EU  HCOB Manufacturing PMI")
        click("IN")
        // The IN country filter removes the US event and keeps the RBI decision.
        waitFor("US  FOMC Meeting Minutes", gone = true)
        rule.onNodeWithText("IN  RBI Interest Rate Decision").assertExists()
        click("All")
        // The event id from the calendar data names the unique work "mkev-<id>" and is what
        // mk_remind holds.
        val id = runBlocking { MarketBoard.calendar() }.first { it.title == "FOMC Meeting Minutes" }.id
        // single() requires exactly one work info under that unique name.
        fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("mkev-$id").get().single().state
        rule.onNodeWithContentDescription("Remind me before FOMC Meeting Minutes").performClick()
        waitFor("I will remind you 15 minutes before.")
        assertEquals(WorkInfo.State.ENQUEUED, work())
        assertEquals(id, kv("mk_remind"))
        rule.onNodeWithContentDescription("Cancel reminder for FOMC Meeting Minutes").performClick()
        rule.waitUntil { work() == WorkInfo.State.CANCELLED }
        assertEquals("", kv("mk_remind"))
    }

    @Test fun theReminderWorkerPostsItsNotification() {
        MarketsStub.startWorkManager()
        // The worker's input keys; the title and text come back unchanged as the notification's
        // title and text extras.
        val data = workDataOf("id" to "1|CPI m/m", "title" to "US CPI m/m", "text" to "In 15 minutes. Forecast 0.2%, previous 0.3%.")
        val wm = WorkManager.getInstance(app)
        wm.enqueue(OneTimeWorkRequest.Builder(MarketEventWorker::class.java).setInputData(data).build())
        // WorkManager keeps the Application it started with across the tests of a JVM, and the
        // worker posts through that one.
        val ctx = WorkManagerImpl.getInstance(app).applicationContext
        val nm = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper each time so the worker's
        // result is delivered.
        for (i in 0 until 100) {
            if (nm.allNotifications.isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // single() requires exactly one posted notification.
        val n = nm.allNotifications.single().extras
        assertEquals("US CPI m/m", n.getString(Notification.EXTRA_TITLE))
        assertEquals("In 15 minutes. Forecast 0.2%, previous 0.3%.", n.getString(Notification.EXTRA_TEXT))
    }

    @Test fun positionSizeCalculator() {
        hub("tools")
        waitFor("Enter an entry and a stop to see the size.")
        field("Entry").performTextInput("100")
        field("Stop").performTextInput("95")
        // Entry 100 and stop 95 risk 5 per unit. 1,000 at risk (1% of a 100,000 account) / 5 = 200
        // units.
        waitFor("Long: size 200 units")
        rule.onNodeWithText("You risk 1,000.00 if the stop is hit (1.00% of the account).").assertExists()
        field("Target").performTextInput("115")
        // Target 115 is 15 per unit above entry: 200 × 15 = 3,000 reward, and 3,000 / 1,000 gives
        // 3.00 : 1.
        waitFor("Reward 3,000.00  ·  reward-to-risk 3.00 : 1")
        // Break-even rate is risk / (risk + reward): 1,000 / 4,000 = 25%.
        rule.onNodeWithText("You need to be right 25% of the time to break even.").assertExists()
        // A stop above the entry is a short; an account of 0 brings the prompt back.
        field("Stop").performTextReplacement("110")
        // Stop 110 is 10 above entry, so 1,000 / 10 = 100 units, short.
        waitFor("Short: size 100 units")
        field("Account size").performTextReplacement("0")
        waitFor("Enter an entry and a stop to see the size.")
    }

    @Test fun macroStripAndMarketClock() {
        hub("tools")
        rule.onNodeWithText("Crypto").assertExists()
        rule.onNodeWithText("Open · 24 / 7").assertExists()
        // Gold's tile is read from the stub's macro endpoint, so the expected arrow and figure
        // match its data.
        val gold = MarketsStub.call("GET", "/actions/markets/macro")["tiles"]!!.jsonArray.first { it.str("name") == "Gold" }
        val change = gold.str("changePct")!!.toDouble()
        // For example, 0.5 gives "▲ +0.50%" and −0.5 gives "▼ -0.50%", since the format keeps the
        // minus.
        waitFor((if (change >= 0) "▲ +" else "▼ ") + "%.2f".format(change) + "%")
        click("Gold")
        waitFor("GC=F · CME")
        // A macro tile opens its chart on the CME market with symbol GC=F.
        assertEquals(listOf("CME", "GC=F", "charts"), listOf(kv("mk_market"), kv("mk_sym_CME"), kv("mk_sub")))
    }

    @Test fun narrowHubSwitchesBoardsAndTheChartWithChips() {
        hub(null)
        // With no route the hub starts on the chart, whose header ends in "· Binance".
        waitFor("· Binance")
        click("Crypto board")
        waitFor("Binance USDT perpetuals.")
        // The chosen chip is stored under mk_sub.
        assertEquals("crypto", kv("mk_sub"))
        click("Watchlist")
        waitFor("Tap a row to open its chart.")
        click("Charts")
        waitFor("· Binance")
        assertEquals("charts", kv("mk_sub"))
    }

    @Test @Config(qualifiers = "w1000dp-h3000dp")
    fun wideHubShowsTheChartBesideTheBoards() {
        hub(null)
        waitFor("Tap a row to open its chart.")
        waitFor("· Binance")
        click("Portfolio")
        waitFor("No holdings yet")
        // On a wide window the board choice is stored under mk_board.
        assertEquals("portfolio", kv("mk_board"))
        click("Tools")
        waitFor("Gold")
        click("Gold")
        // The chart beside the boards opens the symbol; the tools board stays.
        waitFor("GC=F · CME")
        rule.onNodeWithText("Position size calculator").assertExists()
        // Opening a symbol from the tools board leaves mk_board as "tools".
        assertEquals("tools", kv("mk_board"))
    }
}
