/*
 * Drives the backtest tab under Robolectric against the stub server's backtest route, laid out as
 * the app does: the list of backtest items above a fixed run bar. Setup resets the stub, empties
 * the saved-strategies and last-result keys, and sets the content once. The tests then use the
 * rule's tap, waitFor and seen helpers. They cover a single run, comparison, the rule builder, the
 * block graph compiler, sentence parsing, saving with undo and the store's size cap, and the busy
 * reply.
 */
package `fun`.harshit.keelmoney.markets.ui

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import app.ui.AppTheme
import app.ui.PanelContent
import `fun`.harshit.keelmoney.StubServer
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.MarketsStub
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The backtest tab, its run bar and builders against the stand-in server's backtest route.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BacktestScreenTest {
    @get:Rule val rule = createComposeRule()

    @Before fun setUp() {
        MarketsStub.start(RuntimeEnvironment.getApplication())
        // Both keys are emptied so that a strategy or result stored by an earlier test does not
        // appear.
        listOf("btg_saved", "btu_last").forEach { MarketsEnv.kvPut(it, "") }
        rule.setContent {
            AppTheme.ProvideAppTheme {
                PanelContent.RenderPanel {
                    Column {
                        // weight(1f) gives the list the space left over, so the run bar stays on
                        // screen below it.
                        LazyColumn(Modifier.weight(1f)) { backtestItems() }
                        BacktestRunBar()
                    }
                }
            }
        }
    }

    /**
     * The second text field inside a dialog is the sentence box, so index 1 depends on the field
     * order in that dialog.
     */
    private fun sentence() = rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[1]

    @Test fun anEmaCrossoverRunShowsReturnDrawdownMetricsAndTrades() {
        rule.tap("Run")
        // Nothing is set up first, so the run uses the default EMA 9/21 strategy.
        rule.waitFor("EMA 9/21 turned 1 into")
        listOf("The worst drop on the way was", "Growth", "Total return", "Worst drop", "Sharpe", "Year by year",
            "Worst stretches: EMA 9/21", "Bull, bear and sideways", "Trades (").forEach { rule.seen(it) }
        val stored = MarketsEnv.kvGet("btu_last")!!
        // The last result is stored as JSON holding the strategy name and its trade list.
        assertTrue(stored.contains("\"name\":\"EMA 9/21\"") && stored.contains("tradeList"))
    }

    @Test fun twoStrategiesCompared() {
        rule.tap("Add to compare")
        // Switching the picker from EMA crossover to RSI levels between the two adds makes the two
        // compared strategies differ.
        rule.tap("EMA crossover ▾")
        rule.tap("RSI levels")
        rule.tap("Add to compare")
        rule.tap("Compare 2")
        rule.waitFor("Best of 2 strategies")
        // The pair label joins both strategy names with " / ".
        listOf("How alike are they?", "EMA 9/21 / RSI 14 buy<30 sell>70", "Running both half and half").forEach { rule.seen(it) }
    }

    @Test fun aRuleSetBuiltSavedAndRun() {
        rule.tap("New strategy")
        rule.waitFor("Rule builder")
        // The new set starts from the EMA crossover; a rule is added to Sell when from the picker.
        rule.onAllNodesWithText("EMA 9", substring = true).fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
        // The second "Add a rule" button is scrolled into view before the click.
        rule.onAllNodesWithText("Add a rule")[1].apply { performScrollTo() }.performClick()
        rule.tap("Price")
        rule.tap("high")
        rule.waitFor("high")
        rule.tap("Save")
        rule.waitFor("Saved.")
        rule.tap("Run")
        rule.waitFor("My strategy turned 1 into")
        // The saved list is a JSON array; the spec of its first entry holds the default name and
        // an exit that refers to the high.
        val saved = kotlinx.serialization.json.Json.parseToJsonElement(MarketsEnv.kvGet("btg_saved")!!)
        val spec = (saved as kotlinx.serialization.json.JsonArray)[0].jsonObject["spec"]!!.jsonObject
        assertEquals("My strategy", spec["name"]!!.jsonPrimitive.content)
        assertTrue(spec["exit"].toString().contains("\"price\":\"high\""))
        rule.seen("rules")
    }

    @Test fun aBlockGraphWiredAndCompiledALoopRefused() {
        val g = StrategyGraph()
        // Parameters are passed as name-to-text pairs, and add returns the new node for wiring.
        val fast = g.add("ema", 0f, 0f, "length" to "5")
        val slow = g.add("sma", 0f, 0f, "length" to "30")
        val up = g.add("crossUp", 0f, 0f)
        // Both averages feed the crossUp block, on its inputs a and b.
        g.wire(fast, 0, up, "a"); g.wire(slow, 0, up, "b")
        g.wire(up, 0, g.add("enterLong", 0f, 0f), "when")
        // Round-tripping the nodes through JSON before compiling shows the saved form compiles
        // too. The lengths come back as 5.0 and 30.0, and crossUp becomes a cross with dir
        // "above".
        val (spec, _) = compileGraph(graphFromJson(graphToJson(g.nodes)), "Blocks")
        assertEquals("""{"type":"cross","a":{"ind":"ema","length":5.0},"b":{"ind":"sma","length":30.0},"dir":"above"}""", spec!!["entry"].toString())
        // A graph loaded with a loop (the math block fed by itself) is refused with its message.
        val add = g.add("add", 0f, 0f)
        // add is wired into its own input a and then into crossUp, so a loop runs through the
        // graph.
        g.wire(add, 0, add, "a"); g.wire(fast, 0, add, "b"); g.wire(add, 0, up, "a")
        assertEquals(null to "The wires form a loop.", compileGraph(g.nodes, "Loop"))
        // A yes/no fed into a number input (only a loaded graph has one) is refused with its message.
        g.wire(up, 0, add, "a")
        assertEquals(null to "A crosses above B gives a yes/no, not a number. Wire it into an action or AND/OR/NOT instead.",
            compileGraph(g.nodes, "Yes/no"))
        rule.tap("Advanced: wire blocks")
        // Opening the editor and choosing Save & Run compiles and runs the graph it shows; the
        // result then mentions "blocks".
        rule.waitFor("Save & Run")
        rule.tap("Save & Run")
        rule.waitFor("My strategy turned 1 into")
        rule.seen("blocks")
        // A library indicator comes with its own numbers and its line to change.
        rule.tap("Advanced: wire blocks")
        // Opens the library, picks macd and adds it; its fast, slow and signal numbers and its
        // line choice must then be shown.
        listOf("Library", "Library indicator", "macd", "Add").forEach { rule.tap(it) }
        listOf("fast", "slow", "signal", "line").forEach { rule.onAllNodesWithText(it)[0].assertExists() }
    }

    @Test fun sayItInWordsBuildsRules() {
        rule.tap("New strategy")
        rule.waitFor("Say it in words")
        // The sentence has two entry conditions joined by "and", an exit condition and a stop
        // percentage.
        sentence().performTextInput("buy when RSI 10 is below 25 and price is above SMA 50, sell when RSI crosses above 60, stop 8%")
        rule.tap("Build")
        rule.waitFor("Understood. Check the rules below, then Run.")
        listOf("RSI 10", "SMA 50", "is below", "crosses above").forEach { rule.waitFor(it) }
        rule.tap("Save")
        rule.waitFor("Saved.")
        val spec = kotlinx.serialization.json.Json.parseToJsonElement(MarketsEnv.kvGet("btg_saved")!!).toString()
        // The 8% stop is saved as stopLossPct 8.0 and the two entry conditions as an "and".
        assertTrue(spec.contains("\"stopLossPct\":8.0") && spec.contains("\"type\":\"and\""))
        // Appending "x" and " whenever" leaves text the parser cannot read, and Build then reports
        // it.
        sentence().performTextInput("x")
        sentence().performTextInput(" whenever")
        rule.tap("Build")
        rule.waitFor("I could not read")
        // parseStrategy keeps the stop as written, "2.5", in the first part of its pair.
        assertEquals("2.5", parseStrategy("buy when RSI is below 30, stop 2.5%").first!!.stop)
    }

    @Test fun savedStrategiesEditedAndDeletedWithUndo() {
        rule.tap("New strategy")
        rule.tap("Save")
        rule.waitFor("Saved.")
        // Back returns to the list, where the saved strategy appears.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.seen("My strategy")
        rule.onNodeWithContentDescription("Options for My strategy").performClick()
        rule.tap("Edit")
        rule.waitFor("Rule builder")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Options for My strategy").performClick()
        rule.tap("Delete")
        rule.waitFor("Deleted \"My strategy\"")
        // Spaces are removed so the check does not depend on how the empty array is formatted.
        assertEquals("[]", MarketsEnv.kvGet("btg_saved")!!.replace(" ", ""))
        rule.tap("Undo")
        rule.seen("My strategy")
        assertTrue(MarketsEnv.kvGet("btg_saved")!!.contains("My strategy"))
        // A list past the store's size cap keeps its newest entries, still readable.
        storeSaved(List(12) { Saved("S$it", emptyList(), buildJsonObject { put("note", "x".repeat(100_000)) }) })
        assertEquals("S11", loadSaved().last().name)
    }

    @Test fun a429ShowsTheBusyText() {
        // try/finally restores status 0 even if the wait fails, so Try again reaches a stub that
        // answers normally.
        StubServer.status(429)
        try {
            rule.tap("Run")
            rule.waitFor("The server is already running a backtest. Try again in a minute.")
        } finally {
            StubServer.status(0)
        }
        // Try again reruns the same backtest, now that the stub answers normally.
        rule.tap("Try again")
        rule.waitFor("EMA 9/21 turned 1 into")
    }
}
