/*
 * Launches MainActivity against the stub server prepared by Host and walks the app as a user
 * would. seen() and tap() settle the screen first, then scroll to and find nodes by text. back()
 * goes through the activity's back dispatcher. Tests cover the tabs, a transaction detail, the
 * Markets tiles, the Settings live toggle and backup, takeover and hand back, and the crash report
 * shown on the next start.
 */
package `fun`.harshit.keelmoney

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import `fun`.harshit.keelmoney.data.IST
import `fun`.harshit.keelmoney.data.Money
import android.view.View
import androidx.compose.ui.test.hasContentDescription
import `fun`.harshit.keelmoney.markets.handover.Handover
import org.junit.Assert.assertFalse
import `fun`.harshit.keelmoney.markets.handover.MarketsBackup
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.YearMonth

// From the start: KeelMoneyApp, then MainActivity, against the stub server (Host).
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Each test gets the stub server, token, keystore and picker set up before launch.
     */
    @Before fun host() = Host.prepare()

    /**
     * Waits up to ten seconds for text to appear anywhere as a substring. On each poll it first
     * tries to scroll the scrollable container to the text, so rows below the fold count too.
     */
    private fun seen(text: String) {
        Host.settle(rule)
        rule.waitUntil(10_000) {
            // runCatching covers screens with no scrollable node, or where nothing matches yet;
            // either throws, and polling continues.
            runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }
            rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun tap(text: String) {
        Host.settle(rule)
        Host.tap(rule, text)
    }

    /**
     * Goes back through the activity's back dispatcher, as the system back gesture would.
     */
    private fun back(s: ActivityScenario<MainActivity>) = s.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test fun opensOnOverviewAndEachTab() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // The heading names the current month in IST, so the test holds on any date.
            seen("Spent in ${Money.monthName(YearMonth.now(IST))}")
            tap("Activity"); seen("Search payee, category, amount")
            tap("People"); seen("Most active")
            tap("Recurring"); seen("recurring ·")
        }
    }

    @Test fun aTransactionsDetailAndBack() {
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            tap("Activity")
            // Last month, which the stub's ledger fills whatever today is.
            tap("Previous month")
            // A Swiggy row in the previous month opens its detail page, which offers "Copy
            // reference".
            tap("Swiggy")
            seen("Copy reference")
            back(s)
            seen("Search payee, category, amount")
        }
    }

    @Test fun marketsTilesOpenTheirPagesAndBackReturns() {
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            tap("Markets")
            // Each tile is opened and closed in turn. After each one the hub must show its
            // takeover button again before the next tap.
            listOf("Charts", "Watchlist", "Portfolio", "Crypto", "Backtest", "Strategies", "Plot", "Calendar", "Tools", "Settings").forEach { tile ->
                seen(tile)
                tap(tile)
                // A "Back" content description marks that the tile's page has opened.
                rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Back")).fetchSemanticsNodes().isNotEmpty() }
                back(s)
                seen("Take over from Keel Markets")
            }
            tap("Insights")
            seen("Market regime")
        }
    }

    @Test fun settingsTogglesLiveTradingAndExportsABackup() {
        // Handover is switched on before launch; the test then expects the "Allow going live"
        // toggle on Markets Settings.
        Handover.enabled = true
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            tap("Markets"); tap("Settings")
            seen("Allow going live")
            tap("Allow going live")
            assertTrue(Handover.liveAllowed)
            tap("Allow going live")
            assertFalse(Handover.liveAllowed)
            // Saving starts a create-document request. Host.pick answers it with a file under
            // target/start and returns that file for the checksum check.
            tap("Save backup file")
            var out: java.io.File? = null
            s.onActivity { out = Host.pick(it) }
            seen("Saved. Checksum")
            // The file written must pass MarketsBackup's own verification.
            assertTrue(MarketsBackup.verify(out!!.readText()).ok)
        }
    }

    @Test fun takeoverAndHandBack() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // The first tap opens the takeover page from the hub. The second taps the button of
            // the same name on that page; Host.tap prefers a clickable node.
            tap("Markets"); tap("Take over from Keel Markets")
            tap("Take over from Keel Markets")
            seen("Hand back to Keel Markets")
            assertTrue(Handover.enabled)
            tap("Hand back to Keel Markets")
            seen("Keel Markets runs again")
            assertFalse(Handover.enabled)
        }
    }

    @Test fun aCrashShowsItsReportOnTheNextStartAndTryAgainOpensTheApp() {
        // A thread dying before launch leaves a crash report, so this start shows the report
        // screen.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            s.onActivity { a ->
                val found = ArrayList<View>()
                a.window.decorView.findViewsWithText(found, "Try again", View.FIND_VIEWS_WITH_TEXT)
                // The report screen is made of plain Views, not Compose, so the button is found
                // through the view tree; single() also asserts there is only one.
                found.filterIsInstance<android.widget.Button>().single().performClick()
            }
            seen("Spent in")
        }
    }
}
