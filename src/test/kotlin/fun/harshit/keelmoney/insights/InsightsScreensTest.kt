/*
 * Drives the Insights Compose screens under Robolectric against the local stub server. It checks
 * the brief, the technical chart, events, the month page, the analyst chat, error states and the
 * tile. Before each test, setup starts the stub and installs InsightsEnv with the token "t1",
 * fresh cache and data folders and the shared ApiClient. It also clears InsightsMemo so that no
 * earlier load is reused. The helpers build on one another: waitFor polls for text while advancing
 * the Compose test clock, seen adds a scroll toward the text, quiet lets pending loads land, and
 * tap combines these before clicking.
 */
package `fun`.harshit.keelmoney.insights

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import app.sync.ApiClient
import app.ui.AppTheme
import app.ui.PanelContent
import `fun`.harshit.keelmoney.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

// The Insights part against stubs/server.py (stubs/insights.py over stubs/data/prices.json and
// insights_events.json), installed the way the app's InsightsGlue does it.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InsightsScreensTest {
    /**
     * The Compose rule owns the manual test clock that waitFor and quiet advance by hand.
     */
    @get:Rule val rule = createComposeRule()
    /**
     * TemporaryFolder gives each test new cache and data directories, so a copy saved in one test
     * cannot show up in another.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Assigned in install. overview() and anEmptyQuestionIsRefused use the same client that the
     * screen reaches through InsightsEnv.
     */
    private lateinit var api: ApiClient

    @Before fun install() {
        StubServer.start()
        val cache = tmp.newFolder("cache")
        val data = tmp.newFolder("data")
        // The token lambda always answers "t1", the same bearer token that MarketsStub.call sends
        // to the stub.
        api = ApiClient({ "t1" }, cache)
        // install takes providers rather than values; the null provider and the no-op two-argument
        // callback are passed as they stand.
        InsightsEnv.install({ "t1" }, { cache }, { data }, { api }, { null }, { _, _ -> })
        // Reset to the real clock because aFailureAfterAGoodLoadShowsTheSavedCopy moves it ten
        // minutes ahead.
        InsightsEnv.now = { System.currentTimeMillis() }
        // Cleared after install so that a result memoised in an earlier test does not let a screen
        // skip its load.
        InsightsMemo.clear()
    }

    /**
     * Puts the stub status back to 0 after every test, so a forced 404 or 503 does not carry into
     * the next one.
     */
    @After fun serverBack() = StubServer.status(0)

    /**
     * Fetches the overview straight from the stub and parses it as the app does, so the expected
     * text comes from the same data; the !! fails the test if parsing yields null.
     */
    private fun overview() = InsightsParse.overview(runBlocking { api.get("/actions/markets/insights/overview") })!!

    /**
     * Wraps the content in the app theme and panel, as the app renders it; setContent is called at
     * most once per test.
     */
    private fun show(content: @Composable () -> Unit) =
        rule.setContent { AppTheme.ProvideAppTheme { PanelContent.RenderPanel { content() } } }

    /**
     * Matches text or content description as substrings, so a fragment such as " 1d chart, " finds
     * the chart by its description.
     */
    private fun present(text: String) =
        rule.onAllNodes(hasText(text, substring = true) or hasContentDescription(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Lets the stub answer (real time) and the screen's delays run (the test clock). */
    private fun waitFor(text: String, before: () -> Unit = {}) {
        // Allows 20 seconds of real time. On timeout the whole semantics tree is printed before
        // check throws, to show what was on screen.
        val end = System.currentTimeMillis() + 20_000
        // before runs on every pass, ahead of the presence check, so a scroll step can bring
        // lazily composed text into the tree before it is looked for.
        while (before().let { !present(text) }) {
            if (System.currentTimeMillis() >= end) println(rule.onRoot().printToString())
            check(System.currentTimeMillis() < end) { "\"$text\" never showed" }
            // Advancing the manual clock by one second lets the screen's delays fire, and the 20
            // ms sleep gives the stub's real-time reply a chance to arrive.
            rule.mainClock.advanceTimeBy(1_000)
            Thread.sleep(20)
        }
    }

    /** Lets loads in flight land, so that a tap does not meet a moving page. */
    private fun quiet() = repeat(3) { Thread.sleep(150); rule.mainClock.advanceTimeBy(500); rule.waitForIdle() }

    /** Clicks the clickable node that shows [text] (as accessibility does: a list may still be settling). */
    private fun tap(text: String) {
        // Waits and scrolls first, so the target exists before anything is matched.
        seen(text)
        quiet()
        // Prefers a clickable node that itself carries the text. Otherwise it clicks the last
        // clickable node that has the text somewhere below it, in tree order, which puts a nested
        // clickable after the one that encloses it.
        val own = rule.onAllNodes(hasClickAction() and hasText(text))
        (if (own.fetchSemanticsNodes().isNotEmpty()) own.onFirst() else rule.onAllNodes(hasClickAction() and hasAnyDescendant(hasText(text))).onLast())
            .performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Scrolls the page to [text], once it has loaded. */
    private fun seen(text: String) = waitFor(text) {
        // runCatching swallows the failure when there is no scrollable node or the text is not in
        // the list yet, so polling goes on.
        runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }
    }

    /**
     * Clicks the first node with the label in tree order; if the label also appears elsewhere,
     * whichever comes first is the one clicked.
     */
    private fun tab(label: String) = rule.onAllNodesWithText(label).onFirst().performClick()

    /** Opens the screen and waits for the brief and its next event. */
    private fun open() {
        show { InsightsScreen({}) }
        // Waiting for both the regime heading and the "US CPI inflation" event means the brief and
        // its next event have loaded before a test starts tapping.
        seen("Market regime")
        seen("US CPI inflation")
    }

    @Test fun briefShowsRegimeGroupsAndNextEvent() {
        // Read from the stub before the screen is shown, so the expected headline, regime and
        // group titles match what the screen will load.
        val o = overview()
        show { InsightsScreen({}) }
        waitFor(o.headline!!)
        seen("Market regime")
        // The screen shows the regime through Tones.regimeLabel, so the expected text is derived
        // from the enum name rather than written out.
        seen(Tones.regimeLabel(o.regime!!.name))
        seen("US CPI inflation")
        seen("Markets")
        // Every group title in the parsed overview must be reachable by scrolling.
        o.groups.forEach { seen(it.title) }
    }

    @Test fun tappingAnAssetOpensItsTechnicalPage() {
        open()
        tap("Nifty 50")
        // The technical page is recognised by its chart description, which starts with the asset
        // name followed by the interval.
        waitFor("Nifty 50 1d chart")
        rule.onNode(hasContentDescription("Asset Nifty 50")).assertExists()
    }

    private fun openChart(): String {
        open()
        tab("Technical")
        // The spaces around "1d chart," keep the match to the chart description and not to other
        // text containing "1d".
        waitFor(" 1d chart, ")
        return description()
    }

    /**
     * Returns the first content-description entry of the one node whose description contains "
     * chart, "; onNode fails if more than one node matches.
     */
    private fun description() = rule.onNode(hasContentDescription(" chart, ", substring = true)).fetchSemanticsNode()
        .config[SemanticsProperties.ContentDescription].first()

    @Test fun intervalChangeReloadsTheChart() {
        // The asset name is whatever comes before " 1d chart", so the test does not depend on
        // which asset the Technical tab opens.
        val name = openChart().substringBefore(" 1d chart")
        tab("1h")
        waitFor("$name 1h chart")
    }

    @Test fun zoomAndPanActionsMoveTheWindow() {
        openChart()
        // The expected visible count is computed with the chart's own ChartMath calls: the window
        // for the full "1d" limit, zoomed by 1.5. This keeps the test in step with the chart's
        // rounding.
        val total = InsightsRoutes.limit("1d")
        val chart = rule.onNode(hasContentDescription(" 1d chart, ", substring = true))
        // Custom accessibility actions are fired by label on the idle UI thread, the same path a
        // screen reader takes.
        fun act(label: String) = rule.runOnIdle {
            chart.fetchSemanticsNode().config[SemanticsActions.CustomActions].first { it.label == label }.action()
        }
        act("Zoom in")
        val zoomed = ChartMath.zoom(total, ChartMath.initialWin(total), 1.5f).visible
        waitFor("1d chart, $zoomed candles")
        val atEnd = description()
        // Panning earlier keeps the candle count, so the check after it is that the description
        // changed.
        act("Earlier")
        waitFor("1d chart, $zoomed candles")
        assert(description() != atEnd)
    }

    @Test fun eventsGroupByDayAndARowOpensItsDetail() {
        // Taken from InsightsEnv so that the day labels match the screen's own idea of today.
        val today = InsightsEnv.today()
        open()
        tab("Events")
        // Today's group should hold the RBI decision and tomorrow's the US CPI release, each under
        // the label Fmt.dayLabel gives its date.
        seen(Fmt.dayLabel(today.toString())!!)
        seen("RBI policy rate decision")
        seen(Fmt.dayLabel(today.plusDays(1).toString())!!)
        seen("US CPI inflation")
        tap("US CPI inflation")
        // The first tap opens the event row and the second follows its link to the page with past
        // releases.
        tap("Open history and details")
        seen("Past releases")
        seen("Usually what happens")
    }

    @Test fun monthPageShowsTheLast30Days() {
        open()
        tab("Month")
        // minusDays(29) counts today as the 30th day. For example, if today is the 30th in IST,
        // the first label expected is the 1st.
        val from = LocalDate.now(IST).minusDays(29).toString()
        waitFor(Fmt.dayLabel(from)!!)
        listOf("Regime timeline", "Best assets", "Worst assets", "Key events and how markets reacted").forEach(::seen)
    }

    private fun ask(question: String) {
        // Waits for the suggested question before typing, so the analyst panel has loaded its
        // input.
        seen("Why is gold falling?")
        quiet()
        // onNode requires exactly one text field on the screen.
        rule.onNode(hasSetTextAction()).performTextInput(question)
        rule.onNodeWithText("Ask").performClick()
    }

    @Test fun theAnalystShowsTheQuestionThenItsAnswer() {
        open()
        ask("Why is gold going down?")
        waitFor("Why is gold going down?")
        // The question is shown first, then the answer, which quotes a price for gold futures.
        waitFor("Gold futures is at")
    }

    @Test fun anEmptyQuestionIsRefused() {
        // Builds the analyst service by hand, outside Compose, so analystAskRun can be called
        // directly.
        val svc = AnalystService(ApiTransport(api), AnswerStore(InsightsEnv.dataDir))
        val notice = mutableStateOf<String?>(null)
        runBlocking {
            // The question is only spaces; the other arguments are fresh states and the
            // runBlocking scope.
            analystAskRun(mutableStateOf(false), notice, svc, "   ", mutableStateOf(emptyList()), this, mutableStateOf(emptyList()))
        }
        // The refusal arrives through the notice state, not as an exception.
        assertEquals("Type a question first.", notice.value)
    }

    @Test fun askingOfflineQueuesAndRetrySends() {
        open()
        // Set after the brief has loaded, so only the question meets the 503 and is queued.
        StubServer.status(503)
        ask("How is Nifty doing?")
        waitFor("1 question waiting to be sent when you are online")
        seen("You seem to be offline.")
        // Back to 0 so the Retry tap reaches the stub and the queued question is answered.
        StubServer.status(0)
        tap("Retry")
        waitFor("Nifty 50 is at")
    }

    @Test fun a404SaysTheServerHasNoInsightsYet() {
        // Set before the screen is shown, so the very first load gets 404.
        StubServer.status(404)
        show { InsightsScreen({}) }
        waitFor("Your server does not have market insights yet")
    }

    @Test fun aFailureAfterAGoodLoadShowsTheSavedCopy() {
        val o = overview()
        show { InsightsScreen({}) }
        waitFor(o.headline!!)
        StubServer.status(503)
        // Moves InsightsEnv's clock ten minutes ahead before the refresh, so the screen's time
        // checks see the saved copy as ten minutes old.
        InsightsEnv.now = { System.currentTimeMillis() + 10 * 60_000 }
        rule.onNode(hasContentDescription("Refresh")).performClick()
        waitFor("Showing the last saved copy. Your server had a problem (503).")
        // The headline from the good load stays on screen beside the failure note.
        rule.onAllNodesWithText(o.headline!!).onFirst().assertExists()
    }

    @Test fun theTileShowsTheRegimeAndOpensInsights() {
        val o = overview()
        // A Compose state, so setting it to true recomposes the content from the tile into the
        // screen.
        var open by mutableStateOf(false)
        show { if (open) InsightsScreen({}) else InsightsTile({ open = true }) }
        waitFor(Tones.regimeLabel(o.regime!!.name))
        // Clicking the headline runs the tile's lambda; "Technical" then appears as a tab of
        // InsightsScreen.
        rule.onNodeWithText(o.headline!!).performClick()
        waitFor("Technical")
        assert(open)
    }
}
