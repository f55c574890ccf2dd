/*
 * Renders each money tab and pane directly, not through MoneyScreen, with a MoneyCtx the test
 * builds from the ledger that MoneyApi fetches from StubServer. It checks the shown figures,
 * search and filters, selection, month navigation, clipboard copies and the saved-copy notice.
 * load() starts the server, initialises MoneyEnv, sets the token property, resolves it and fetches
 * the ledger once per test. Taps that select something write their key into `selected`, so tests
 * can assert which "t:" or "p:" key a tap produced. The expected counts and amounts come from the
 * fixture ledger.
 */
package `fun`.harshit.keelmoney.ui

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import app.ui.AppTheme
import app.ui.PanelContent
import `fun`.harshit.keelmoney.MoneyEnv
import `fun`.harshit.keelmoney.StubServer
import `fun`.harshit.keelmoney.data.IST
import `fun`.harshit.keelmoney.data.Ledger
import `fun`.harshit.keelmoney.data.LedgerData
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.MoneyApi
import `fun`.harshit.keelmoney.data.RecurringDetector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.YearMonth

// The screens over the ledger that stubs/server.py serves (stubs/data/ledger.json), last month.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoneyScreensTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Taken in the IST zone the data package defines, so `last` is the calendar month before today
     * there; a day in March gives February.
     */
    private val today = LocalDate.now(IST)
    private val last = YearMonth.from(today).minusMonths(1)
    private lateinit var data: LedgerData
    /**
     * Set by the selection callback ctx passes to MoneyCtx; it stays null until something is
     * tapped.
     */
    private var selected: String? = null

    @Before fun load() {
        StubServer.start()
        MoneyEnv.init(app)
        System.setProperty("keel.token", "t1")
        MoneyEnv.resolveToken()
        data = runBlocking { MoneyApi.ledger() }
    }

    /** The context MoneyScreen builds for a month. */
    private fun ctx(ym: YearMonth = last, d: LedgerData = data, onRefresh: () -> Unit = {}): MoneyCtx {
        val now = System.currentTimeMillis()
        // Detected recurring charges are merged with the ledger's subscriptions, so the Recurring
        // tab and "Coming up" see both.
        val recurring = RecurringDetector.merge(RecurringDetector.detect(d.txns, now), d.subs)
        // Gives stats for the month and for the one before it (for the "more than" comparison),
        // and a timestamp of 0 when the data is stale.
        return MoneyCtx(d.txns, ym, today, now, Ledger.stats(d.txns, ym), Ledger.stats(d.txns, ym.minusMonths(1)),
            recurring, { selected = it }, null, d.stale, if (d.stale) 0L else now, false, onRefresh)
    }

    private fun show(content: @Composable () -> Unit) =
        rule.setContent { AppTheme.ProvideAppTheme { PanelContent.RenderPanel { content() } } }

    private fun seen(text: String) {
        // Lazy lists compose only visible items, so the one scrollable container is scrolled to
        // the text first; onNode fails if more than one node can scroll.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))
        rule.onAllNodesWithText(text, substring = true).onFirst().assertExists()
    }

    /**
     * Returns the text of the first clipboard item; the !! fails the test if nothing was copied.
     */
    private fun clip() = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()

    @Test fun overviewShowsTheMonth() {
        val c = ctx()
        show { OverviewTab(c) }
        val prev = Money.monthName(last.minusMonths(1))
        // The daily average is computed like the screen's: in a 31-day month, 29637 / 31 ≈ 956.03,
        // formatted by Money.rupees.
        listOf(
            "Spent in ${Money.monthName(last)}", "₹29,637", "▲ ₹5,958 more than $prev",
            "Daily average", Money.rupees(29637.0 / last.lengthOfMonth()),
            "Day by day", "Where it went", "Groceries", "Top payees", "Ramesh Kumar", "Coming up", "Netflix",
        ).forEach(::seen)
    }

    @Test fun activitySearchesAndFilters() {
        val c = ctx()
        show { ActivityTab(c) }
        seen("17 payments")
        rule.onNode(hasSetTextAction()).performTextInput("swiggy")
        seen("1 payment")
        rule.onNodeWithText("Swiggy").performClick()
        // Rows select as "t:" plus the transaction id; the Swiggy row is taken from last month
        // because other months have Swiggy payments too.
        assertEquals("t:" + data.txns.first { it.title == "Swiggy" && YearMonth.from(it.date) == last }.id, selected)
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNodeWithText("Received").performClick()
        seen("3 payments")
        // "All" clears the Received filter, so the account and category filters below stack on all
        // directions: 4 ICICI payments, then 2 of those in Entertainment.
        rule.onNodeWithText("All").performClick()
        rule.onNodeWithText("All accounts ▾").performClick()
        rule.onNodeWithText("ICICI ••1907").performClick()
        seen("4 payments")
        rule.onNodeWithText("All categories ▾").performClick()
        rule.onNodeWithText("Entertainment").performClick()
        seen("2 payments")
    }

    @Test fun peopleSearchAndSort() {
        val c = ctx()
        show { PeopleTab(c) }
        rule.onNodeWithText("Received").performClick()
        // Bescom drops out under Received, so it has only outgoing payments in the month.
        rule.onNodeWithText("Bescom").assertDoesNotExist()
        val acme = rule.onNodeWithText("Acme Technologies Pvt Ltd").fetchSemanticsNode().boundsInRoot.top
        // Order is checked by on-screen position: the smaller top lies higher.
        assert(acme < rule.onNodeWithText("Priya Sharma").fetchSemanticsNode().boundsInRoot.top)
        rule.onNode(hasSetTextAction()).performTextInput("pri")
        rule.onNodeWithText("Acme Technologies Pvt Ltd").assertDoesNotExist()
        rule.onNodeWithText("Priya Sharma").performClick()
        // A person's key is "p:" plus the name in lower case.
        assertEquals("p:priya sharma", selected)
    }

    @Test fun recurringListsTheDetectedCharges() {
        val c = ctx()
        show { RecurringTab(c) }
        // The header total is summed from the same merged list the tab shows, rather than fixed in
        // the test.
        val monthly = c.recurring.sumOf { it.monthly }
        seen("4 recurring · ${Money.rupees(monthly)} a month")
        listOf("Netflix", "Country Delight", "Spotify", "Google One").forEach(::seen)
    }

    @Test fun monthBarAndSheetChangeTheMonth() {
        val current = YearMonth.from(today)
        // Held in snapshot state so the callbacks' writes recompose the bar and the sheet.
        var ym by mutableStateOf(last)
        var sheet by mutableStateOf(false)
        show {
            MonthBar(MonthNav(ym, current, { ym = it }) { sheet = true })
            if (sheet) MonthSheet(data.txns, Ledger.months(data.txns, current), ym, { sheet = false }) { ym = it; sheet = false }
        }
        rule.onNodeWithContentDescription("Next month").performClick()
        rule.onNodeWithText(Money.monthLabel(current)).assertExists()
        // The current month is the limit, so Next is disabled there.
        rule.onNodeWithContentDescription("Next month").assertIsNotEnabled()
        rule.onNodeWithContentDescription("Previous month").performClick()
        // Tapping the month label opens the sheet through the MonthNav callback.
        rule.onNodeWithText(Money.monthLabel(last)).performClick()
        rule.onNodeWithText("Choose a month").assertExists()
        val s = Ledger.stats(data.txns, last)
        rule.onNodeWithText("Spent ${Money.rupees(s.spent)}, received ${Money.rupees(s.received)}").assertExists()
        rule.onNodeWithText(Money.monthLabel(last.minusMonths(2))).performClick()
        // Read once idle, after recomposition: picking a month sets it and closes the sheet.
        rule.runOnIdle { assertEquals(last.minusMonths(2) to false, ym to sheet) }
    }

    @Test fun transactionDetailCopiesTheReference() {
        val c = ctx()
        val swiggy = data.txns.first { it.title == "Swiggy" && YearMonth.from(it.date) == last }
        show { DetailPane("t:" + swiggy.id, c, null) }
        seen("Reference")
        seen("Copy reference")
        rule.onNodeWithText("Copy reference").performClick()
        assertEquals("409612345604", clip())
        rule.onNodeWithText("Copied").assertExists()
    }

    @Test fun partyDetailCopiesTheNameAndOpensKeelPeople() {
        // Robolectric then throws ActivityNotFoundException for intents no activity resolves,
        // which leads the pane to its "not installed" message.
        shadowOf(app).checkActivities(true)
        val c = ctx()
        show { DetailPane("p:priya sharma", c, null) }
        seen("Payments")
        seen("Open in Keel People")
        rule.onNodeWithText("Open in Keel People").performClick()
        rule.onNodeWithText("Keel People is not installed").assertExists()
        seen("Copy name")
        rule.onNodeWithText("Copy name").performClick()
        assertEquals("Priya Sharma", clip())
    }

    @Test fun a503AfterAGoodLoadShowsTheSavedCopy() {
        StubServer.status(503)
        // The call made under 503 is expected to return the data marked stale, not throw; the
        // finally resets the status so later calls succeed even if it throws.
        val saved = try { runBlocking { MoneyApi.ledger() } } finally { StubServer.status(0) }
        var refreshed = 0
        // Counts calls to onRefresh, so the test can check that the Refresh button uses it.
        val c = ctx(d = saved) { refreshed++ }
        show { ActivityTab(c) }
        seen("Showing the last saved copy. Refresh when you are online.")
        rule.onNodeWithText("Refresh").performClick()
        assertEquals(1, refreshed)
    }
}
