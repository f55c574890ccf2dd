package `fun`.harshit.keelmoney

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import `fun`.harshit.keelmoney.data.IST
import `fun`.harshit.keelmoney.data.Money
import android.view.View
import androidx.compose.ui.test.hasContentDescription
import `fun`.harshit.keelmoney.markets.handover.Handover
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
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

    @Before fun host() = Host.prepare()

    private fun seen(text: String) {
        Host.settle(rule)
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }
        rule.onAllNodesWithText(text, substring = true).onFirst().assertExists()
    }

    private fun tap(text: String, last: Boolean = false) {
        Host.settle(rule)
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }
        rule.onAllNodesWithText(text).run { if (last) onLast() else onFirst() }.performClick()
    }

    private fun back(s: ActivityScenario<MainActivity>) = s.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test fun opensOnOverviewAndEachTab() {
        ActivityScenario.launch(MainActivity::class.java).use {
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
            Host.settle(rule)
            rule.onNode(androidx.compose.ui.test.hasContentDescription("Previous month")).performClick()
            tap("Swiggy")
            seen("Copy reference")
            back(s)
            seen("Search payee, category, amount")
        }
    }

    @Test fun marketsTilesOpenTheirPagesAndBackReturns() {
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            tap("Markets")
            listOf("Charts", "Calendar", "Settings").forEach { tile ->
                seen(tile)
                tap(tile)
                Host.settle(rule)
                rule.onNode(hasContentDescription("Back")).assertExists()
                back(s)
                seen("Take over from Keel Markets")
            }
            tap("Insights")
            seen("Market regime")
        }
    }

    @Test fun settingsTogglesLiveTrading() {
        Handover.enabled = true
        ActivityScenario.launch(MainActivity::class.java).use {
            tap("Markets"); tap("Settings")
            seen("Allow going live")
            tap("Allow going live")
            assertTrue(Handover.liveAllowed)
            tap("Allow going live")
            assertFalse(Handover.liveAllowed)
        }
    }

    @Test fun aCrashShowsItsReportOnTheNextStartAndTryAgainOpensTheApp() {
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            s.onActivity { a ->
                val found = ArrayList<View>()
                a.window.decorView.findViewsWithText(found, "Try again", View.FIND_VIEWS_WITH_TEXT)
                found.filterIsInstance<android.widget.Button>().single().performClick()
            }
            seen("Spent in")
        }
    }
}
