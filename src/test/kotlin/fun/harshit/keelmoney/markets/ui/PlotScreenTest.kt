/*
 * Exercises the plot route. Dashboards, panels and data sources are changed through the UI and
 * then checked in PlotStore, while some tests call PlotEngine.run directly with a hand-built
 * source and panel and compare its series with what the stub serves. show composes plotItems in a
 * lazy list. Menus are opened by content description on an anchor first scrolled into view, and
 * text fields are cleared before typing so prefilled values are replaced.
 */
package `fun`.harshit.keelmoney.markets.ui

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.ui.AppTheme
import app.ui.PanelContent
import `fun`.harshit.keelmoney.StubServer
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.MarketsStub
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PSeries
import `fun`.harshit.keelmoney.markets.data.PlotEngine
import `fun`.harshit.keelmoney.markets.data.PlotStore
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

// The plot route (plotItems) against the stub: its dashboards, sources and panels.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h3000dp")
class PlotScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = MarketsStub.start(app)

    private fun show() = rule.setContent {
        AppTheme.ProvideAppTheme { PanelContent.RenderPanel { LazyColumn { plotItems() } } }
    }

    /**
     * Substring match by default; passing false requires the exact text.
     */
    private fun seen(text: String, substring: Boolean = true) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()
    private fun menu(desc: String, item: String) {
        // performScrollTo brings the anchor into the lazy list's viewport before the click.
        rule.onNodeWithContentDescription(desc).performScrollTo().performClick()
        tap(item)
    }

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label, substring = true))
    private fun type(label: String, text: String) = field(label).apply { performTextClearance(); performTextInput(text) }
    /**
     * An empty selection stands for the home dashboard, "dash-home".
     */
    private fun panels() = PlotStore.dashboards().first { it.id == PlotStore.selected().ifEmpty { "dash-home" } }.panels

    @Test fun aNewDashboardWithATimeSeriesPanelOverAMarketSourceShowsItsCandleCloses() {
        show()
        menu("Dashboard menu", "New dashboard")
        seen("This dashboard is empty")
        tap("Add panel")
        rule.onNodeWithContentDescription("Data source").performClick()
        tap("Markets")
        type("Query", "Binance:BTCUSDT:1h")
        type("Y fields", "close")
        tap("Save panel")
        val dash = PlotStore.dashboards().last()
        // The new dashboard is appended last and becomes the selection.
        assertEquals("Dashboard 4" to dash.id, dash.title to PlotStore.selected())
        val p = dash.panels.single()
        // A market query reads market:symbol:interval, and the Markets source has the id
        // ds-market.
        assertEquals(listOf("timeseries", "ds-market", "Binance:BTCUSDT:1h", "close"), listOf(p.type, p.ds, p.query, p.y))
        val ds = PlotStore.sources().first { it.id == "ds-market" }
        // 86,400,000 ms is a one-day range, and a single line is expected.
        val line = (runBlocking { PlotEngine.run(p, ds, 86_400_000L) } as PSeries).lines.single()
        // Closes keyed by candle time as Double, to match the series' xs.
        val closes = runBlocking { Markets.load("Binance", "BTCUSDT", "1h") }.candles.associate { it.t.toDouble() to it.c }
        // The last hour's candle is still moving.
        assertEquals(line.xs.dropLast(1).map { closes[it] }, line.ys.dropLast(1).toList())
        // One day of 1h candles gives at least 24 points.
        assertTrue(line.ys.size >= 24)
        seen(plotWords(line.name))
    }

    @Test fun aCsvPanelDrawsTheStubsColumns() {
        val ds = PDs("ds-csv", "Traffic", "csv", StubServer.start() + "/plot", "Authorization: Bearer t1")
        val p = PPanel("c1", "Traffic", "timeseries", ds.id, "traffic.csv", x = "time", y = "requests,errors")
        val lines = (runBlocking { PlotEngine.run(p, ds, 86_400_000L) } as PSeries).lines
        // The raw CSV with its header row and blank lines dropped; columns 1 and 2 are requests
        // and errors.
        val rows = PlotEngine.fetch(ds.url + "/traffic.csv", ds.headers).lines().drop(1).filter { it.isNotBlank() }.map { it.split(',') }
        assertEquals(listOf("requests", "errors"), lines.map { it.name })
        // Each y field becomes one line, in the order given.
        assertEquals(rows.map { it[1].toDouble() } to rows.map { it[2].toDouble() }, lines[0].ys.toList() to lines[1].ys.toList())
    }

    @Test fun aPrometheusPanelDrawsOneLinePerSeries() {
        val ds = PDs("ds-prom", "Nodes", "prom", StubServer.start(), "Authorization: Bearer t1")
        val p = PPanel("n1", "CPU", "timeseries", ds.id, "rate(node_cpu_seconds_total[5m])")
        // 3,600,000 ms is a one-hour range; each series here yields a single value.
        val lines = (runBlocking { PlotEngine.run(p, ds, 3_600_000L) } as PSeries).lines
        // One line per instance, named by its full label set.
        assertEquals(listOf("web-1", "web-2").map { "node_cpu_seconds_total{instance=\"$it\",mode=\"user\"}" }, lines.map { it.name })
        // stubs/data/plot.json: 0.42 and 0.31, each moving within 10 %.
        assertEquals(0.42, lines[0].ys.single(), 0.043)
        assertEquals(0.31, lines[1].ys.single(), 0.032)
    }

    @Test fun aPanelIsEditedAndSaved() {
        show()
        seen("Signals")
        menu("Options for Signals", "Edit")
        seen("Edit panel")
        type("Title", "Waves")
        rule.onNodeWithContentDescription("Panel type").performClick()
        tap("Bars")
        type("Or type one", "45d")
        tap("Save panel")
        seen("Waves")
        // p7 is the id of the Signals panel in the home dashboard.
        val p = panels().first { it.id == "p7" }
        assertEquals(listOf("Waves", "bars", "45d"), listOf(p.title, p.type, p.range))
    }

    @Test fun panelsAreDuplicatedMovedAndDeletedWithUndo() {
        show()
        menu("Options for Services", "Duplicate")
        // The copy is inserted right after its original, here at the end.
        assertEquals(listOf("Services", "Services copy"), panels().takeLast(2).map { it.title })
        menu("Options for Services copy", "Move up")
        assertEquals(listOf("Services copy", "Services"), panels().takeLast(2).map { it.title })
        menu("Options for Services copy", "Delete")
        assertEquals("Services", panels().last().title)
        seen("Deleted \"Services copy\"")
        tap("Undo")
        // Undo restores the copy; 8 is the dashboard's 7 panels plus the copy.
        rule.waitUntil(5_000) { panels().size == 8 }
        // The copy returns to its old position above Services.
        assertEquals(listOf("Services copy", "Services"), panels().takeLast(2).map { it.title })
    }

    @Test fun aDataSourceIsAddedPreviewedAndRemovedWithUndo() {
        show()
        // The menu item shows the current number of sources, 7.
        menu("Dashboard menu", "Data sources (7)")
        tap("Add data source")
        // The type picker starts on HTTP JSON.
        tap("HTTP JSON ▾")
        tap("CSV from a URL")
        type("Name", "Traffic")
        type("Base URL", StubServer.start() + "/plot/traffic.csv")
        type("Headers", "Authorization: Bearer t1")
        tap("Save")
        val added = PlotStore.sources().last()
        assertEquals(listOf("Traffic", "csv"), listOf(added.name, added.type))
        menu("Options for Traffic", "Preview")
        seen("time,requests,errors")
        tap("Close")
        menu("Options for Traffic", "Remove")
        assertTrue(PlotStore.sources().none { it.id == added.id })
        seen("Removed source \"Traffic\"")
        tap("Undo")
        // Undo restores an equal source at the end of the list.
        assertEquals(added, PlotStore.sources().last())
    }

    @Test fun discoverySuggestsTheFieldsOfAnHttpJsonSource() {
        // Saved before composing, so the panel editor's source list includes it.
        PlotStore.saveSources(PlotStore.sources() + PDs("ds-svc", "Stub services", "http", StubServer.start() + "/plot", "Authorization: Bearer t1"))
        show()
        tap("Add panel")
        rule.onNodeWithContentDescription("Data source").performClick()
        tap("Stub services")
        type("Query", "services")
        tap("Detect fields")
        // Detection lists dotted paths into the response, such as items.0.latency. Choosing items
        // makes it the path, and detecting again lists the item fields.
        seen("items.0.latency")
        tap("items")
        tap("Detect fields")
        seen("latency", false)
        tap("cpu")
        tap("mem")
        // Makes the next tapped field the X field rather than another Y.
        tap("Next is X")
        tap("name")
        tap("Save panel")
        val p = panels().last()
        // Y fields are joined with commas.
        assertEquals(listOf("items", "cpu,mem", "name"), listOf(p.path, p.y, p.x))
    }

    @Test fun aDashboardIsExportedAsJsonAndImportedBack() {
        show()
        menu("Dashboard menu", "Copy dashboard JSON")
        // The export goes to the system clipboard as pretty-printed JSON, with a space after each
        // colon.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.contains("\"title\": \"Overview\""))
        menu("Dashboard menu", "Import dashboard JSON")
        type("Dashboard JSON", """{"title": "Empty"}""")
        tap("Import")
        seen("That isn't a valid dashboard: it has no panels")
        field("Dashboard JSON").performTextClearance()
        // Paste fills the field from the clipboard, which still holds the exported dashboard.
        tap("Paste")
        tap("Import")
        seen("Imported \"Overview\" with 7 panels.")
        val titles = PlotStore.dashboards().map { it.title }
        assertEquals(listOf("Server", "Funding", "Overview"), titles)
        assertNotEquals("dash-home", PlotStore.selected())
        // The imported dashboard is appended and selected.
        assertEquals(PlotStore.dashboards().last().id, PlotStore.selected())
    }

    @Test fun theCustomRangeRefusesWhatPlotRangeCannotParse() {
        show()
        rule.onNodeWithText("Custom…").performScrollTo().performClick()
        type("For example", "3 weeks")
        val error = SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)
        // "3 weeks" is refused: the field has Error semantics, and Apply keeps the dialog open.
        assertTrue(rule.onAllNodes(error).fetchSemanticsNodes().isNotEmpty())
        tap("Apply")
        rule.onNodeWithText("Time range").assertExists()
        type("For example", "36h")
        tap("Apply")
        rule.onNodeWithText("Time range").assertDoesNotExist()
        seen("36h")
        // 36h is saved both as the first dashboard's range and under plot_range.
        assertEquals("36h" to "36h", PlotStore.dashboards().first().range to MarketsEnv.kvGet("plot_range"))
    }

    @Test fun autoRefreshIsTurnedOffAndOn() {
        show()
        val switch = rule.onNodeWithText("Auto refresh")
        // Auto refresh starts on, and each toggle is stored as "off" or "on" under plot_auto.
        switch.assertIsOn()
        switch.performClick()
        switch.assertIsOff()
        assertEquals("off", MarketsEnv.kvGet("plot_auto"))
        switch.performClick()
        switch.assertIsOn()
        assertEquals("on", MarketsEnv.kvGet("plot_auto"))
    }
}
