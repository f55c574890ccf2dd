/*
 * Provides an on-screen editor where a trading strategy is drawn as blocks joined by wires, and
 * turns that block graph into a JSON strategy. DEFS is the catalogue that every other part reads
 * through def(): for each block kind it gives the input and output ports, the editable numbers and
 * the help text. Those entries set a block's drawn height and decide what compileGraph emits for
 * it. StrategyBuilder keeps the graph as a state list of GNode copies and replaces a node whenever
 * it moves, gains or loses a wire, or has a number changed. Save and Save & Run both run
 * compileGraph first and pass the graph on only when it compiles, while graphToJson, graphFromJson
 * and starterGraph store, restore and seed graphs.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import `fun`.harshit.keelmoney.markets.data.SrvInd
import androidx.compose.ui.window.Dialog
import app.ui.AppTheme
import app.ui.ComposeHelpers.rememberTransientState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.put
import androidx.compose.ui.window.Dialog as AppDialog
import app.ui.*

// Built once by indicatorCatalog().
private var catalogCache: List<IndInfo>? = null

/**
 * The single output port named "value", shared by every block kind that yields one series.
 */
private val S = Port("value")
private val LEN = PDef("length", "Length", "14")
/**
 * The input port named "of", given to ind() blocks and to several multi-line indicators.
 * compileGraph reads it as optional: when it is unwired, nothing is emitted for it.
 */
private val OF = Port("of", false, true)

// ---- The catalogue — one row per block kind --------------------------------

internal val DEFS: List<NDef> = listOf(
    NDef("price", "Price", "Data", emptyList(), listOf(S), listOf(PDef("field", "Field", "close", listOf("close","open","high","low","volume","hl2","hlc3","ohlc4"))), "The candle's close, open, high, low, volume or an average of them."),
    NDef("number", "Number", "Data", emptyList(), listOf(S), listOf(PDef("value", "Value", "30")), "A fixed number, for example 30 or 70."),

    ind("ema", "EMA", "20", "Exponential moving average: follows price, reacts fast. Wire a series into 'of' to average that instead of the price.", "Averages"),
    ind("sma", "SMA", "20", "Simple moving average.", "Averages"),
    ind("wma", "WMA", "20", "Weighted moving average.", "Averages"),
    ind("hma", "HMA", "20", "Hull moving average: smooth and quick.", "Averages"),
    ind("dema", "DEMA", "20", "Double exponential average: less lag.", "Averages"),

    ind("rsi", "RSI", "14", "Relative strength index, 0 to 100. Low means oversold, high means overbought.", "Momentum"),
    ind("roc", "Rate of change %", "10", "Percent change over the length.", "Momentum"),
    ind("cci", "CCI", "20", "Commodity channel index.", "Momentum"),
    ind("willr", "Williams %R", "14", "Like RSI, from -100 to 0.", "Momentum"),
    ind("zscore", "Z-score", "20", "How many standard deviations the price is from its average.", "Momentum"),

    ind("stdev", "Std deviation", "20", "How much the price wobbles.", "Volatility"),
    ind("atr", "ATR", "14", "Average true range: typical size of a candle.", "Volatility"),
    ind("highest", "Highest high", "20", "The highest high of the last N bars.", "Volatility"),
    ind("lowest", "Lowest low", "20", "The lowest low of the last N bars.", "Volatility"),

    ind("tema", "TEMA", "20", "Triple exponential average: very low lag.", "Averages"),
    ind("kama", "KAMA", "10", "Kaufman adaptive average: slows down in choppy markets.", "Averages"),
    ind("linreg", "Linear regression", "20", "The end of a straight line fitted to the last N bars.", "Averages"),

    ind("mom", "Momentum", "10", "Price minus price N bars ago.", "Momentum"),
    ind("trix", "TRIX", "15", "Percent change of a triple-smoothed average.", "Momentum"),
    ind("cmo", "Chande momentum", "14", "Up moves against down moves, -100 to 100.", "Momentum"),
    NDef("ppo", "PPO", "Momentum", listOf(OF), listOf(Port("ppo"), Port("histogram"), Port("signal")),
        listOf(PDef("fast", "Fast", "12"), PDef("slow", "Slow", "26"), PDef("signal", "Signal", "9")),
        "Like MACD, but in percent so it compares across coins."),
    NDef("ao", "Awesome oscillator", "Momentum", emptyList(), listOf(S), emptyList(), "A fast average of the midpoint minus a slow one."),
    NDef("tsi", "True strength index", "Momentum", listOf(OF), listOf(Port("tsi"), Port("signal")),
        listOf(PDef("long", "Long", "25"), PDef("short", "Short", "13"), PDef("signal", "Signal", "13")),
        "Smoothed momentum; crossing its signal line is a common entry."),
    NDef("uo", "Ultimate oscillator", "Momentum", emptyList(), listOf(S),
        listOf(PDef("fast", "Fast", "7"), PDef("medium", "Medium", "14"), PDef("slow", "Slow", "28")),
        "Blends three time frames of buying pressure, 0 to 100."),
    NDef("aroon", "Aroon", "Momentum", emptyList(), listOf(Port("up"), Port("down"), Port("oscillator")),
        listOf(PDef("length", "Length", "25")), "How recently the high and the low happened, 0 to 100."),
    NDef("vortex", "Vortex", "Momentum", emptyList(), listOf(Port("+VI"), Port("-VI")),
        listOf(PDef("length", "Length", "14")), "Up trend movement against down trend movement."),
    ind("dpo", "Detrended price", "20", "The price with the trend taken out, to see cycles.", "Momentum"),

    ind("mfi", "Money flow index", "14", "RSI that includes volume, 0 to 100.", "Volume"),
    ind("cmf", "Chaikin money flow", "20", "Whether closes are near highs with volume (positive) or near lows (negative).", "Volume"),
    NDef("ad", "Accumulation / distribution", "Volume", emptyList(), listOf(S), emptyList(), "Running total of volume weighted by where the close sits in the candle."),
    ind("efi", "Force index", "13", "Price change times volume, smoothed.", "Volume"),
    ind("vwap", "VWAP (rolling)", "20", "Average price weighted by volume over the last N bars.", "Volume"),
    ind("bop", "Balance of power", "14", "Buyers against sellers inside each candle, smoothed.", "Volume"),

    ind("natr", "ATR % of price", "14", "Average candle size as a percent of the price.", "Volatility"),
    ind("ulcer", "Ulcer index", "14", "How deep and how long recent drops were.", "Volatility"),
    NDef("bbwidth", "Bollinger width %", "Volatility", listOf(OF), listOf(S),
        listOf(PDef("length", "Length", "20"), PDef("mult", "Width", "2")),
        "How wide the Bollinger bands are. Narrow means a squeeze."),
    NDef("bbpercent", "Bollinger %B", "Volatility", listOf(OF), listOf(S),
        listOf(PDef("length", "Length", "20"), PDef("mult", "Width", "2")),
        "Where the price sits inside the bands: 0 at the lower band, 1 at the upper."),
    NDef("keltner", "Keltner channel", "Volatility", listOf(OF), listOf(Port("lower"), Port("middle"), Port("upper")),
        listOf(PDef("length", "Length", "20"), PDef("mult", "Width", "2"), PDef("atrlength", "ATR length", "10")),
        "An EMA with bands made from the average candle size."),

    NDef("psar", "Parabolic SAR", "Trend", emptyList(), listOf(S),
        listOf(PDef("step", "Step", "0.02"), PDef("max", "Max", "0.2")), "A trailing dot that flips sides when the trend turns."),
    NDef("ichimoku", "Ichimoku", "Trend", emptyList(), listOf(Port("tenkan"), Port("kijun"), Port("spanA"), Port("spanB")),
        listOf(PDef("tenkan", "Tenkan", "9"), PDef("kijun", "Kijun", "26"), PDef("senkou", "Senkou", "52")),
        "Japanese trend system. The two cloud lines are the ones drawn ahead, shown here as they stand today."),
    // Its params are set per node: "pta" names the server indicator, "line" picks its output.
    NDef("lib", "Library indicator", "Library", emptyList(), listOf(S), emptyList(),
        "Any indicator from the server library of about 190. Change its numbers below; set line to pick which of its lines to use (0 is the first)."),

    NDef("obv", "On-balance volume", "Volume", emptyList(), listOf(S), emptyList(), "Running total of volume, up on green candles, down on red."),
    NDef("macd", "MACD", "Momentum", listOf(OF), listOf(Port("macd"), Port("histogram"), Port("signal")),
        listOf(PDef("fast", "Fast", "12"), PDef("slow", "Slow", "26"), PDef("signal", "Signal", "9")),
        "Difference of two EMAs, with a signal line and histogram."),
    NDef("bbands", "Bollinger bands", "Volatility", listOf(OF), listOf(Port("lower"), Port("middle"), Port("upper")),
        listOf(PDef("length", "Length", "20"), PDef("mult", "Width", "2")), "An average with bands a few standard deviations either side."),
    NDef("stoch", "Stochastic", "Momentum", emptyList(), listOf(Port("k"), Port("d")),
        listOf(PDef("k", "K", "14"), PDef("d", "D", "3"), PDef("smooth", "Smooth", "3")),
        "Where the close sits inside the recent high-low range, 0 to 100."),
    NDef("adx", "ADX", "Momentum", emptyList(), listOf(Port("adx"), Port("+DI"), Port("-DI")),
        listOf(PDef("length", "Length", "14")), "Trend strength (ADX) and its up and down pressure."),
    NDef("donchian", "Donchian channel", "Volatility", emptyList(), listOf(Port("lower"), Port("middle"), Port("upper")),
        listOf(PDef("length", "Length", "20")), "The highest high and lowest low of the last N bars."),
    NDef("supertrend", "Supertrend", "Volatility", emptyList(), listOf(Port("line"), Port("direction")),
        listOf(PDef("length", "Length", "7"), PDef("mult", "Multiplier", "3")),
        "A trailing line; direction is +1 in an uptrend and -1 in a downtrend."),

    m2("add", "A + B", "Adds two series."),
    m2("sub", "A − B", "Subtracts B from A."),
    m2("mul", "A × B", "Multiplies."),
    m2("div", "A ÷ B", "Divides A by B."),
    m2("min", "Smaller of", "The smaller of A and B."),
    m2("max", "Larger of", "The larger of A and B."),
    m1("abs", "Absolute", "Drops the minus sign."),
    m1("neg", "Negate", "Flips the sign."),
    m1("log", "Log", "Natural logarithm."),
    m1("shift", "Bars ago", "The value N bars ago.", withBars = true),
    m1("pct", "% change", "Percent change over N bars.", withBars = true),

    cmp("gt", "A > B", "True while A is above B."),
    cmp("ge", "A ≥ B", "True while A is at or above B."),
    cmp("lt", "A < B", "True while A is below B."),
    cmp("le", "A ≤ B", "True while A is at or below B."),
    cmp("crossUp", "A crosses above B", "True on the one bar where A moves from below B to above it."),
    cmp("crossDown", "A crosses below B", "True on the one bar where A moves from above B to below it."),

    NDef("and", "AND", "Logic", listOf(Port("a", true), Port("b", true), Port("c", true, true)), listOf(Port("true?", true)), emptyList(), "True only when all connected inputs are true."),
    NDef("or", "OR", "Logic", listOf(Port("a", true), Port("b", true), Port("c", true, true)), listOf(Port("true?", true)), emptyList(), "True when any connected input is true."),
    NDef("not", "NOT", "Logic", listOf(Port("a", true)), listOf(Port("true?", true)), emptyList(), "Flips true and false."),

    act("enterLong", "Buy (enter long)", "Opens a long position at the next bar's open when this is true."),
    act("exitLong", "Sell (exit long)", "Closes the long position when this is true."),
    act("enterShort", "Short (enter short)", "Opens a short position when this is true."),
    act("exitShort", "Cover (exit short)", "Closes the short when this is true."),
    NDef("stop", "Stop loss %", "Actions", emptyList(), emptyList(), listOf(PDef("pct", "Percent", "15")), "Sells automatically if the price falls this far from your entry."),
    NDef("target", "Take profit %", "Actions", emptyList(), emptyList(), listOf(PDef("pct", "Percent", "30")), "Sells automatically after a gain of this size."),
)

/**
 * Sets the order of the palette's category buttons. Each button shows the DEFS entries whose cat
 * equals that string, so a category missing from this list has no button.
 */
internal val CATS = listOf("Data", "Averages", "Momentum", "Volume", "Volatility", "Trend", "Library", "Math", "Compare", "Logic", "Actions")
/**
 * These names must match the cases of starterGraph's when, because a starter chip passes its own
 * label straight to it.
 */
val STARTERS = listOf("EMA crossover", "RSI levels", "MACD cross", "Trend filter + pullback", "Bollinger bounce")

// Node geometry in canvas units (dp).
internal const val NODE_W = 156f
/**
 * Height of a block's header row. nodeH, the header Row and both ends of each drawn wire all use
 * it, so the three stay lined up only while they share this value.
 */
internal const val HEAD   = 30f
/**
 * Height of one port row. The k-th input and the k-th output sit on row k, which is why a wire's y
 * is HEAD + ROW * index + ROW / 2.
 */
internal const val ROW    = 28f

/**
 * Builds a one-series indicator block: an optional "of" input, one "value" output and a single
 * Length number whose default is len.
 */
private fun ind(type: String, title: String, len: String, help: String, cat: String = "Indicators") =
    NDef(type, title, cat, listOf(OF), listOf(S), listOf(PDef("length", "Length", len)), help)

/**
 * Builds a one-input math block. withBars adds an "n" number (Bars, default 1), which compileGraph
 * sends for shift and pct.
 */
private fun m1(type: String, title: String, help: String, withBars: Boolean = false) =
    NDef(type, title, "Math", listOf(Port("a")), listOf(S), if (withBars) listOf(PDef("n", "Bars", "1")) else emptyList(), help)

/**
 * Builds a two-input math block with inputs "a" and "b" and one series output. compileGraph
 * requires both inputs.
 */
private fun m2(type: String, title: String, help: String) =
    NDef(type, title, "Math", listOf(Port("a"), Port("b")), listOf(S), emptyList(), help)

/**
 * Builds a comparison block with inputs "a" and "b" and one "true?" output. compileGraph accepts
 * these only as conditions, never as numbers.
 */
private fun cmp(type: String, title: String, help: String) =
    NDef(type, title, "Compare", listOf(Port("a"), Port("b")), listOf(Port("true?", true)), emptyList(), help)

/**
 * Builds an action block. Its only port is the "when" input, and compileGraph looks it up by type.
 */
private fun act(type: String, title: String, help: String) =
    NDef(type, title, "Actions", listOf(Port("when", true)), emptyList(), emptyList(), help)

/**
 * Looks up a block kind by its type string. It throws NoSuchElementException for a type that is
 * not in DEFS, so graphFromJson drops such nodes before they can reach here.
 */
internal fun def(type: String) = DEFS.first { it.type == type }

/**
 * Gives the number of port rows, which is the larger of the input and output counts and at least
 * 1. For example, stop has no ports and still gets one row.
 */
internal fun rowsOf(d: NDef) = maxOf(d.ins.size, maxOf(d.outs.size, 1))

/**
 * Gives the block's height in dp. Example: macd has 1 input and 3 outputs, so 3 rows and numbers
 * present, giving 30 + 3 * 28 + 22 = 136.
 */
private fun nodeH(d: NDef) = HEAD + ROW * rowsOf(d) + if (d.params.isNotEmpty()) 22f else 0f

/**
 * Copies a node with some fields changed, always keeping its id and type. Every edit in the editor
 * replaces a list element with such a copy.
 */
internal fun GNode.with(
    x: Float = this.x,
    y: Float = this.y,
    params: Map<String, String> = this.params,
    inputs: Map<String, Pair<Int, Int>> = this.inputs,
) = GNode(id, type, x, y, params, inputs)

/** One more than the highest id in [nodes], or 1 for none (the editor's own nextId). */
internal fun nextId(nodes: List<GNode>): Int = (nodes.maxOfOrNull { it.id } ?: 0) + 1

/**
 * Builds the list on the first call and returns the same list after that. It keeps only the five
 * indicator categories and leaves out "lib", turning each entry's params into (key, label,
 * default) triples and its outputs into their names.
 */
fun indicatorCatalog(): List<IndInfo> =
    catalogCache ?: DEFS
        .filter { it.cat in setOf("Averages", "Momentum", "Volume", "Volatility", "Trend") && it.type != "lib" }
        .map { d ->
            IndInfo(d.type, d.title, d.cat, d.params.map { Triple(it.key, it.label, it.default) }, d.outs.map { it.name }, d.help)
        }
        .also { catalogCache = it }

// ---- Library picker ----------------------------------------------------------

@Composable
fun LibraryPicker(onClose: () -> Unit, onPick: (String, Map<String, String>) -> Unit) {
    // Holds the server list, or null until it arrives.
    var list by remember { mutableStateOf<List<SrvInd>?>(null) }
    var query by remember { mutableStateOf("") }
    // Name of the row last tapped; only that row shows its Add button.
    var open by remember { mutableStateOf<String?>(null) }
    // Holds the load error text; an empty string means no error.
    var err by remember { mutableStateOf("") }

    // Keyed on Unit, so the catalogue loads once per time the picker enters the composition.
    LaunchedEffect(Unit) {
        try {
            // Fetches the server indicator list; when it fails, list stays null and the catch
            // block shows the error.
            list = ServerIndicators.catalog()
        } catch (e: Exception) {
            // Rethrows cancellation, which arrives when the picker closes during the load, so the
            // coroutine ends instead of showing a message.
            if (e is CancellationException) throw e
            // Uses a fixed fallback text when the exception carries no message.
            err = e.message ?: "Could not load the library."
        }
    }

    // AppDialog is an alias of the same androidx Dialog that StrategyBuilder uses.
    AppDialog(onClose) {
        Column(Modifier.padding(16.dp)) {
            Text("Library indicators", fontWeight = FontWeight.Bold)
            OutlinedTextField(query, { query = it }, singleLine = true, label = { Text("Search") },
                modifier = Modifier.fillMaxWidth())
            // Copied to a local so the null check below smart-casts; a delegated state property
            // cannot be smart-cast.
            val all = list
            when {
                // A load error is checked before the null list, because after a failure the list
                // stays null and would otherwise show "Loading…" forever.
                err.isNotEmpty() -> Text(err, color = Color(0xFFEF4444), fontSize = 12.sp)
                all == null -> Text("Loading\u2026", fontSize = 12.sp)
                else -> LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    // The search is a case-insensitive substring match on the name. An empty query
                    // matches every entry.
                    items(all.filter { it.name.contains(query, ignoreCase = true) }) { entry ->
                        Text(entry.name, modifier = Modifier.fillMaxWidth().clickable { open = entry.name }.padding(vertical = 8.dp))
                        // Only the last tapped row shows its Add button. Picking passes the
                        // entry's params with their defaults (14.0 as "14") and line 0.
                        if (open == entry.name) {
                            // The "line" entry is added after the entry's params, so it overrides
                            // any param that is also named "line".
                            TextButton({ onPick(entry.name, entry.params.associate { it.name to it.defaultText } + ("line" to "0")) }) { Text("Add") }
                        }
                    }
                }
            }
        }
    }
}

// ---- The editor ---------------------------------------------------------------

@Composable
fun StrategyBuilder(
    initialName: String,
    initialGraph: List<GNode>,
    onClose: () -> Unit,
    onSave: (String, List<GNode>, JsonObject) -> Unit,
    onRun: (String, List<GNode>, JsonObject) -> Unit,
) {
    // The name the user types; Save and Run send it to compileGraph and to the callbacks.
    var name by remember { mutableStateOf(initialName) }
    val undo = rememberTransientState()
    // Copied from initialGraph only once. remember has no key, so a later initialGraph value does
    // not reach the editor.
    val nodes = remember { SnapshotStateList<GNode>().apply { addAll(initialGraph) } }
    // Canvas pan in dp, added to each node's x and y when it is drawn. New blocks use it so they
    // appear near the top left of the view.
    var pan by remember { mutableStateOf(Offset(20f, 20f)) }
    var from by remember { mutableStateOf<Pair<Int, Int>?>(null) }   // output being wired: node id, output index
    // Id of the selected block. It drives the highlight, the help text and the number fields.
    var sel by remember { mutableStateOf<Int?>(null) }
    // The open palette category, or null when none is open.
    var cat by remember { mutableStateOf<String?>(null) }
    // Error text shown under the canvas; tapping it clears it.
    var msg by remember { mutableStateOf("") }
    var help by remember { mutableStateOf(true) }
    var picker by remember { mutableStateOf(false) }
    // Pixels per dp. Pointer input and Canvas work in pixels, and nodes are stored in dp.
    val d = LocalDensity.current.density

    // Gives the current list position of a node id, or -1 when the id is gone. Lambdas look a node
    // up again by id because removals shift positions and edits replace elements.
    fun idx(id: Int) = nodes.indexOfFirst { it.id == id }

    // The same rule as the top-level nextId: one more than the largest id, so ids removed from the
    // top can be given out again.
    fun nextId() = (nodes.maxOfOrNull { it.id } ?: 0) + 1

    // True if `to` is `start` itself or feeds into it through any chain of wires.
    fun reaches(start: Int, to: Int, seen: MutableSet<Int> = mutableSetOf()): Boolean {
        // Wiring output f into node n makes a loop exactly when n already feeds into f, so the
        // search follows start's inputs looking for to.
        if (start == to) return true
        // seen keeps nodes that many wires lead to from being walked twice, and it stops the walk
        // if a loop already exists.
        if (!seen.add(start)) return false
        // A wire to a deleted id finds no node and counts as not reaching.
        return nodes.firstOrNull { it.id == start }?.inputs?.values?.any { reaches(it.first, to, seen) } ?: false
    }

    // usePlatformDefaultWidth = false lets the surface fill the whole screen instead of a
    // dialog-sized box.
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = AppTheme.colors.background) {
            Column(Modifier.fillMaxSize()) {
                // ---- Top bar --------------------------------------------------------
                Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClose) { Text("Close") }
                    OutlinedTextField(name, { name = it }, singleLine = true,
                        label = { Text("Name") }, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(8.dp))
                    TextButton({
                        // Compiles before saving. On failure only the message is shown and onSave
                        // is not called.
                        val (strategy, error) = compileGraph(nodes, name)
                        // toList() hands the callback a plain list copy instead of the live state
                        // list.
                        if (strategy == null) { msg = error } else { onSave(name, nodes.toList(), strategy) }
                    }) { Text("Save") }
                    Button({
                        // Same check as Save, then onRun gets the same three values.
                        val (strategy, error) = compileGraph(nodes, name)
                        if (strategy == null) { msg = error } else { onRun(name, nodes.toList(), strategy) }
                    }) { Text("Save & Run") }
                }

                // ---- Palette: a category row, then the blocks of the chosen one ------
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 6.dp)) {
                    // Tapping the open category again closes it.
                    CATS.forEach { c ->
                        TextButton({ cat = if (cat == c) null else c }) {
                            Text(c, fontWeight = if (cat == c) FontWeight.Bold else FontWeight.Normal)
                        }
                    }
                }
                // Copied to a local so the null check smart-casts the delegated state.
                val shown = cat
                if (shown != null) {
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 6.dp)) {
                        // Shows a chip for each block kind in the chosen category, in DEFS order.
                        DEFS.filter { it.cat == shown }.forEach { nd ->
                            AssistChip(onClick = {
                                if (nd.type == "lib") {
                                    // Library blocks need a server indicator name first, so this
                                    // opens the picker instead of adding a node.
                                    picker = true
                                } else {
                                    // Places the new block at screen point (40, 40) dp whatever
                                    // the pan. With pan (20, 20) that is canvas (20, 20). It
                                    // starts with no params, so its numbers fall back to the
                                    // defaults, and it is selected.
                                    val id = nextId()
                                    nodes.add(GNode(id, nd.type, 40f - pan.x, 40f - pan.y, emptyMap(), emptyMap()))
                                    sel = id
                                }
                            }, label = { Text(nd.title) }, modifier = Modifier.padding(end = 6.dp))
                        }
                    }
                }
                // Starter chips appear only while the canvas is empty, and they disappear once the
                // first block is added.
                if (nodes.isEmpty()) {
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 6.dp)) {
                        STARTERS.forEach { s ->
                            AssistChip(onClick = { nodes.addAll(starterGraph(s)); from = null; sel = null },
                                label = { Text(s) }, modifier = Modifier.padding(end = 6.dp))
                        }
                    }
                }

                // ---- The canvas: panning background + wires + nodes -------------------
                Box(
                    Modifier.weight(1f).fillMaxWidth().clipToBounds()
                        .pointerInput(Unit) {
                            // A drag on empty canvas moves the view; node drags consume their
                            // events first, so they do not pan.
                            detectDragGestures { change, drag ->
                                change.consume()
                                // Drag amounts are in pixels; dividing by density keeps pan in dp.
                                // On a density-2 screen, a 40 px drag moves the view by 20 dp.
                                pan += Offset(drag.x / d, drag.y / d)
                            }
                        },
                ) {
                    // Wires under the nodes, from the source's output row to the target's input row.
                    Canvas(Modifier.fillMaxSize()) {
                        // A wire is stored on its target node as input name to (source id, output
                        // index), so drawing walks targets and their declared inputs.
                        for (n in nodes) {
                            def(n.type).ins.forEachIndexed { i, p ->
                                val w = n.inputs[p.name] ?: return@forEachIndexed
                                // idx returns -1 for a removed source, getOrNull then gives null,
                                // and that wire is skipped.
                                val src = nodes.getOrNull(idx(w.first)) ?: return@forEachIndexed
                                // The wire starts at the source's right edge, on its output row.
                                // Example: output 2 sits at y + 30 + 56 + 14 = y + 100 dp, times
                                // density.
                                val start = Offset((pan.x + src.x + NODE_W) * d, (pan.y + src.y + HEAD + ROW * w.second + ROW / 2) * d)
                                // The wire ends at the target's left edge, on the row of input i.
                                val end = Offset((pan.x + n.x) * d, (pan.y + n.y + HEAD + ROW * i + ROW / 2) * d)
                                drawLine(Color(0xFF60A5FA), start, end, strokeWidth = 2f * d)
                            }
                        }
                    }

                    for (n in nodes) {
                        // key ties each block's state and pointer handlers to its id, so removing
                        // one block does not hand its gestures to the next one.
                        key(n.id) {
                            val nd = def(n.type)
                            // Position and size are in dp. The height comes from nodeH, so the
                            // port rows below line up with the wire ends drawn above.
                            Column(
                                Modifier.offset((pan.x + n.x).dp, (pan.y + n.y).dp)
                                    .width(NODE_W.dp).height(nodeH(nd).dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(if (n.id == sel) Color(0xFF2A3345) else Color(0xFF1E2430))
                                    .pointerInput(n.id) { detectTapGestures { sel = n.id } }
                                    .pointerInput(n.id) {
                                        // The handler is keyed on n.id and could hold an old copy,
                                        // so it reads the current node through idx on every drag
                                        // step.
                                        detectDragGestures { change, drag ->
                                            change.consume()
                                            val i = idx(n.id)
                                            // Converts the pixel drag to dp before adding it. If
                                            // the node was removed mid-drag, the i >= 0 check
                                            // skips it.
                                            if (i >= 0) nodes[i] = nodes[i].with(x = nodes[i].x + drag.x / d, y = nodes[i].y + drag.y / d)
                                        }
                                    },
                            ) {
                                // Header: the block's name and a remove mark.
                                Row(Modifier.fillMaxWidth().height(HEAD.dp).padding(horizontal = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically) {
                                    // A library block shows the server indicator's name stored in
                                    // "pta". It falls back to the catalogue title when that is
                                    // missing.
                                    Text(if (n.type == "lib") n.params["pta"] ?: nd.title else nd.title,
                                        fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
                                    // Tapping the × removes the block together with every wire
                                    // that came from it.
                                    Text("\u00d7", modifier = Modifier.clickable {
                                        val i = idx(n.id)
                                        if (i >= 0) {
                                            // Removing first means the loop below sees only the
                                            // remaining nodes.
                                            nodes.removeAt(i)
                                            // Drop the wires that came out of the removed block.
                                            for (j in nodes.indices) {
                                                // Keeps only the inputs whose source is not the
                                                // removed id. A node is replaced only when something
                                                // was dropped, which saves needless state writes.
                                                val kept = nodes[j].inputs.filterValues { it.first != n.id }
                                                if (kept.size != nodes[j].inputs.size) nodes[j] = nodes[j].with(inputs = kept)
                                            }
                                            // Clears the selection so the help panel and number
                                            // fields do not point to a missing block.
                                            if (sel == n.id) sel = null
                                            // Cancels a wire still waiting for its target if it
                                            // started at this block.
                                            if (from?.first == n.id) from = null
                                        }
                                    }.padding(horizontal = 4.dp))
                                }
                                // One row per port: inputs on the left, outputs on the right.
                                for (r in 0 until rowsOf(nd)) {
                                    // Row r holds input r on the left and output r on the right;
                                    // whichever side has no port at r stays empty.
                                    Row(Modifier.fillMaxWidth().height(ROW.dp), verticalAlignment = Alignment.CenterVertically) {
                                        val port = nd.ins.getOrNull(r)
                                        if (port != null) {
                                            // A filled blue dot means this input already has a
                                            // wire.
                                            Box(Modifier.size(12.dp).clip(CircleShape)
                                                .background(if (n.inputs.containsKey(port.name)) Color(0xFF60A5FA) else Color(0xFF3B4251))
                                                .clickable {
                                                    // The output chosen earlier, if any; a tap on an
                                                    // input either ends that wire or removes this
                                                    // input's wire.
                                                    val f = from
                                                    if (f == null) {
                                                        // Nothing picked: tapping a wired input removes its wire.
                                                        val i = idx(n.id)
                                                        // Removes this port's wire; on an unwired port the
                                                        // map stays the same.
                                                        if (i >= 0) nodes[i] = nodes[i].with(inputs = nodes[i].inputs - port.name)
                                                    } else if (reaches(f.first, n.id)) {
                                                        msg = "That would make a loop."
                                                        from = null
                                                    } else {
                                                        val i = idx(n.id)
                                                        // Adding to the map replaces any wire already on
                                                        // this port, so an input holds at most one wire.
                                                        if (i >= 0) nodes[i] = nodes[i].with(inputs = nodes[i].inputs + (port.name to f))
                                                        from = null
                                                        msg = ""
                                                    }
                                                })
                                            // Input ports are labelled with their names.
                                            Text(port.name, fontSize = 9.sp, modifier = Modifier.padding(start = 4.dp))
                                        }
                                        // Pushes the output, if any, to the right edge, where
                                        // wires start.
                                        Spacer(Modifier.weight(1f))
                                        val outPort = nd.outs.getOrNull(r)
                                        if (outPort != null) {
                                            Text(outPort.name, fontSize = 9.sp, modifier = Modifier.padding(end = 4.dp))
                                            // The dot turns amber while it is the chosen wire
                                            // source.
                                            Box(Modifier.size(12.dp).clip(CircleShape)
                                                .background(if (from == Pair(n.id, r)) Color(0xFFF59E0B) else Color(0xFFC4B5FD))
                                                .clickable { from = Pair(n.id, r); msg = "" })
                                        }
                                    }
                                }
                                if (nd.params.isNotEmpty()) {
                                    // Shows each number's label and value, using the catalogue
                                    // default when the node has not set its own. Example: a fresh
                                    // macd shows "Fast 12  Slow 26  Signal 9".
                                    Text(nd.params.joinToString("  ") { "${it.label} ${n.params[it.key] ?: it.default}" },
                                        fontSize = 10.sp, maxLines = 1, modifier = Modifier.padding(horizontal = 8.dp))
                                }
                            }
                        }
                    }

                    // The panel shows help for the selected block, or the general hint when
                    // nothing is selected.
                    if (help) {
                        // A selected id whose block has been removed gives null, and the panel
                        // falls back to the hint.
                        val selected = sel?.let { nodes.getOrNull(idx(it)) }
                        Surface(Modifier.align(Alignment.TopEnd).padding(10.dp).widthIn(max = 280.dp),
                            shape = RoundedCornerShape(8.dp), tonalElevation = 3.dp) {
                            Column(Modifier.padding(10.dp)) {
                                Text(selected?.let { def(it.type).help }
                                    ?: "Pick a category and tap a block to add it. Tap an output dot, then an input dot, to wire them.",
                                    fontSize = 12.sp)
                                TextButton({ help = false }) { Text("Hide") }
                            }
                        }
                    }
                }

                // ---- Numbers of the selected block -------------------------------------
                val selected = sel?.let { nodes.getOrNull(idx(it)) }
                // The number fields show only while a block is selected.
                if (selected != null) {
                    // Library blocks have no catalogue numbers, so their own stored params become
                    // the fields, labelled by key. That includes "line" and leaves out the hidden
                    // "pta" name.
                    val fields = if (selected.type == "lib") {
                        selected.params.filterKeys { it != "pta" }.map { Triple(it.key, it.key, it.value) }
                    } else {
                        // Other blocks list every catalogue number in catalogue order, each filled
                        // with its stored value or its default.
                        def(selected.type).params.map { Triple(it.key, it.label, selected.params[it.key] ?: it.default) }
                    }
                    // Blocks with no numbers, such as AND or Buy, show no field row.
                    if (fields.isNotEmpty()) {
                        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(8.dp)) {
                            fields.forEach { (fieldKey, label, value) ->
                                OutlinedTextField(value, { v ->
                                    val i = idx(selected.id)
                                    // Stores the raw text as typed. compileGraph parses it later,
                                    // and text that does not parse becomes the default.
                                    if (i >= 0) nodes[i] = nodes[i].with(params = nodes[i].params + (fieldKey to v))
                                }, singleLine = true, label = { Text(label) },
                                    modifier = Modifier.width(110.dp).padding(end = 6.dp))
                            }
                        }
                    }
                }

                // Blank messages take no space.
                if (msg.isNotBlank()) {
                    Text(msg, color = Color(0xFFEF4444), fontSize = 12.sp,
                        modifier = Modifier.fillMaxWidth().clickable { msg = "" }.padding(horizontal = 12.dp, vertical = 8.dp))
                }
            }

            // The picker is drawn over the editor. Picking adds a "lib" node at the same spot as
            // palette blocks and closes the picker.
            if (picker) {
                LibraryPicker(
                    onClose = { picker = false },
                    onPick = { pta, params ->
                        val id = nextId()
                        nodes.add(GNode(id, "lib", 40f - pan.x, 40f - pan.y, params + ("pta" to pta), emptyMap()))
                        sel = id
                        picker = false
                    },
                )
            }
        }
    }
}

// ---- Compile: graph -> the builder's condition language --------------------

fun compileGraph(g: List<GNode>, name: String): Pair<JsonObject?, String> {
    // Thrown by the nested compilers; its message is shown to the user.
    class Bad(message: String) : Exception(message)

    // Wires are followed by id. If two nodes share an id, associateBy keeps the later one.
    val byId = g.associateBy { it.id }

    // Parses the node's stored value and otherwise uses the catalogue default. Example: a Number
    // block holding "abc" gives 30.0. It throws when key is not among the kind's catalogue
    // numbers.
    fun num(n: GNode, key: String): Double =
        n.params[key]?.toDoubleOrNull() ?: def(n.type).params.first { it.key == key }.default.toDouble()

    // A number series: price, constant, library indicator, math block or built-in indicator.
    fun operand(id: Int, out: Int, depth: Int = 0): JsonElement {
        // The UI blocks loops, but a loaded graph may hold one. This cap turns endless recursion
        // into a message.
        if (depth > 40) throw Bad("The wires form a loop.")
        // A wire kept to a removed or missing id ends the compile with this message.
        val node = byId[id] ?: throw Bad("A wire points to a deleted block.")

        // Follows the wire on port to its source and compiles that source as a number series one
        // level deeper. A required port that is unwired throws Bad.
        fun input(port: String, required: Boolean = true): JsonElement? {
            val w = node.inputs[port]
            if (w == null) {
                if (required) throw Bad("${def(node.type).title}: the '$port' input is not connected.")
                return null
            }
            // Passes the source's output index too, which multi-line indicators turn into "line".
            return operand(w.first, w.second, depth + 1)
        }

        // Number series are emitted in four shapes: price, value, pta for library indicators, and
        // math or ind for the rest.
        return when (node.type) {
            "price" -> buildJsonObject { put("price", node.params["field"] ?: "close") }
            "number" -> buildJsonObject { put("value", num(node, "value")) }
            "lib" -> buildJsonObject {
                // A library node must carry its server indicator name; the picker always stores
                // one.
                put("pta", node.params["pta"] ?: throw Bad("A library indicator has no name."))
                put("params", buildJsonObject {
                    for ((k, v) in node.params) {
                        // Only numeric params are sent; text that does not parse is dropped
                        // silently instead of falling back to a default.
                        if (k != "pta" && k != "line") v.toDoubleOrNull()?.let { put(k, it) }
                    }
                })
                // An unparsable or missing "line" becomes 0.0, the first line.
                put("line", node.params["line"]?.toDoubleOrNull() ?: 0.0)
            }
            "add", "sub", "mul", "div", "min", "max" -> buildJsonObject {
                // The block type is the operation name, for example {"math":"sub","a":…,"b":…}.
                put("math", node.type)
                // input throws when "a" is unwired, so the !! never sees null here.
                put("a", input("a")!!)
                put("b", input("b")!!)
            }
            "abs", "neg", "log" -> buildJsonObject {
                put("math", node.type)
                // One-input math sends only "a".
                put("a", input("a")!!)
            }
            "shift", "pct" -> buildJsonObject {
                put("math", node.type)
                put("a", input("a")!!)
                // Bars-ago and percent change also send the bar count n, default 1.
                put("n", num(node, "n"))
            }
            "gt", "ge", "lt", "le", "crossUp", "crossDown", "and", "or", "not" ->
                throw Bad("${def(node.type).title} gives a yes/no, not a number. Wire it into an action or AND/OR/NOT instead.")
            else -> buildJsonObject {
                // Every other kind is a built-in indicator, named by its type.
                put("ind", node.type)
                // Sends the numbers this kind declares in DEFS. Kinds with several outputs also
                // send which output the wire came from.
                when (node.type) {
                    "macd", "ppo" -> {
                        put("fast", num(node, "fast")); put("slow", num(node, "slow")); put("signal", num(node, "signal"))
                        put("line", out)
                    }
                    "tsi" -> {
                        put("long", num(node, "long")); put("short", num(node, "short")); put("signal", num(node, "signal"))
                        put("line", out)
                    }
                    "stoch" -> {
                        put("k", num(node, "k")); put("d", num(node, "d")); put("smooth", num(node, "smooth"))
                        put("line", out)
                    }
                    "bbands", "supertrend" -> {
                        put("length", num(node, "length")); put("mult", num(node, "mult"))
                        put("line", out)
                    }
                    "keltner" -> {
                        put("length", num(node, "length")); put("mult", num(node, "mult")); put("atrlength", num(node, "atrlength"))
                        put("line", out)
                    }
                    "ichimoku" -> {
                        put("tenkan", num(node, "tenkan")); put("kijun", num(node, "kijun")); put("senkou", num(node, "senkou"))
                        put("line", out)
                    }
                    "adx", "donchian", "aroon", "vortex" -> {
                        put("length", num(node, "length"))
                        put("line", out)
                    }
                    "bbwidth", "bbpercent" -> {
                        // These single-output bands indicators send their numbers without a line.
                        put("length", num(node, "length")); put("mult", num(node, "mult"))
                    }
                    "uo" -> {
                        put("fast", num(node, "fast")); put("medium", num(node, "medium")); put("slow", num(node, "slow"))
                    }
                    "psar" -> {
                        put("step", num(node, "step")); put("max", num(node, "max"))
                    }
                    "ad", "ao", "obv" -> {}
                    else -> put("length", num(node, "length"))
                }
                // When a series is wired into "of", it is compiled and sent as "of". When "of" is
                // unwired the key is left out. A compile error in that series still stops the
                // whole compile.
                input("of", false)?.let { put("of", it) }
            }
        }
    }

    // A yes/no condition: comparison, cross, or AND/OR/NOT of other conditions.
    fun cond(id: Int, depth: Int = 0): JsonElement {
        // Caps nesting of AND, OR and NOT; operand keeps its own separate depth count.
        if (depth > 20) throw Bad("The logic is nested too deeply.")
        val node = byId[id] ?: throw Bad("A wire points to a deleted block.")

        // Compiles a required numeric input of a comparison, starting operand at depth 0.
        fun op(port: String): JsonElement {
            val w = node.inputs[port] ?: throw Bad("${def(node.type).title}: the '$port' input is not connected.")
            return operand(w.first, w.second)
        }

        // Compiles a condition input one level deeper; optional ports give null when unwired.
        fun sub(port: String, required: Boolean = true): JsonElement? {
            val w = node.inputs[port]
            if (w == null) {
                if (required) throw Bad("${def(node.type).title}: the '$port' input is not connected.")
                return null
            }
            // Only the source id is used; every condition block has a single output.
            return cond(w.first, depth + 1)
        }

        // Condition shapes are cmp, cross, and, or, and not, each keyed by "type".
        return when (node.type) {
            "gt", "ge", "lt", "le" -> buildJsonObject {
                put("type", "cmp")
                put("a", op("a"))
                // Maps block types to operator symbols; le is the only type left for the else
                // branch.
                put("op", when (node.type) { "gt" -> ">"; "ge" -> ">="; "lt" -> "<"; else -> "<=" })
                put("b", op("b"))
            }
            "crossUp", "crossDown" -> buildJsonObject {
                put("type", "cross")
                put("a", op("a"))
                put("b", op("b"))
                // Example: crossDown gives {"type":"cross","a":…,"b":…,"dir":"below"}.
                put("dir", if (node.type == "crossUp") "above" else "below")
            }
            "and", "or" -> buildJsonObject {
                put("type", node.type)
                // Inputs a and b are required and c is added only when wired, so conds holds two
                // or three items.
                put("conds", buildJsonArray {
                    add(sub("a")!!)
                    add(sub("b")!!)
                    sub("c", false)?.let { add(it) }
                })
            }
            "not" -> buildJsonObject {
                put("type", "not")
                // NOT wraps its single condition in a one-item conds array.
                put("conds", buildJsonArray { add(sub("a")!!) })
            }
            else -> throw Bad("${def(node.type).title} gives a number, not a yes/no. Put a comparison (A > B, crosses above...) after it.")
        }
    }

    // Only the first block of each action type is read; more blocks of the same type are ignored.
    // Returns null when the type is absent, and throws when it is present but has nothing wired to
    // "when".
    fun action(type: String): JsonElement? {
        val n = g.firstOrNull { it.type == type } ?: return null
        val w = n.inputs["when"] ?: throw Bad("${def(type).title}: nothing is connected to 'when'.")
        // The action's input must come from a condition block; cond rejects number blocks with a
        // message.
        return cond(w.first)
    }

    // All four actions are compiled before any checks, so a broken exit or short block fails the
    // compile even when entry would succeed.
    return try {
        val entry = action("enterLong")
        val exit = action("exitLong")
        val shortEntry = action("enterShort")
        val shortExit = action("exitShort")
        // At least one entry is needed. This return leaves compileGraph directly with the message.
        if (entry == null && shortEntry == null) {
            return Pair(null, "Add a 'Buy' or 'Short' block and wire a condition into it.")
        }
        val strategy = buildJsonObject {
            // A blank name is replaced so the strategy always has a name.
            put("name", if (name.isBlank()) "My strategy" else name)
            // With both sides, long and short conditions go under separate keys, and each exit is
            // sent only if present.
            if (entry != null && shortEntry != null) {
                put("side", "both")
                put("entry", entry)
                if (exit != null) put("exit", exit)
                put("shortEntry", shortEntry)
                if (shortExit != null) put("shortExit", shortExit)
            } else if (entry != null) {
                put("side", "long")
                put("entry", entry)
                if (exit != null) put("exit", exit)
            } else {
                put("side", "short")
                // A short-only strategy reuses the plain entry and exit keys and marks itself with
                // side "short". The !! holds because the check above rules out both entries being
                // null.
                put("entry", shortEntry!!)
                if (shortExit != null) put("exit", shortExit)
            }
            // Stop and target use only the first block of each type, with the same default
            // fallback as other numbers.
            g.firstOrNull { it.type == "stop" }?.let { put("stopLossPct", num(it, "pct")) }
            g.firstOrNull { it.type == "target" }?.let { put("takeProfitPct", num(it, "pct")) }
        }
        // An empty message marks success.
        Pair(strategy, "")
    } catch (bad: Bad) {
        // Only Bad is caught here. Any other exception, such as NoSuchElementException from a num
        // key outside the catalogue, reaches the caller.
        Pair(null, bad.message ?: "Something is not connected.")
    }
}

// ---- Saving and loading the graph --------------------------------------------

fun graphFromJson(arr: JsonArray): List<GNode> =
    arr.mapNotNull { el ->
        val o = el as? JsonObject ?: return@mapNotNull null
        // Elements that are not objects, or that have no primitive "type", are skipped.
        val type = (o["type"] as? JsonPrimitive)?.content ?: return@mapNotNull null
        // Skips block kinds missing from DEFS, so every later def() call finds its type.
        if (!DEFS.any { it.type == type }) return@mapNotNull null
        // id, x and y are read with hard casts. A missing or non-primitive value throws instead of
        // skipping the node, and so does a non-number value.
        GNode(
            id = (o["id"] as JsonPrimitive).int,
            type = type,
            x = (o["x"] as JsonPrimitive).float,
            y = (o["y"] as JsonPrimitive).float,
            params = (o["params"] as? JsonObject)?.mapValues { (it.value as JsonPrimitive).content } ?: emptyMap(),
            // Each wire is stored as "node:output".
            inputs = (o["inputs"] as? JsonObject)
                ?.mapNotNull { (port, wire) ->
                    val pair = (wire as JsonPrimitive).content.split(':')
                    // A wire like "3:1" becomes port to (3, 1), and text without exactly one colon
                    // is dropped. Non-numeric parts throw NumberFormatException.
                    if (pair.size != 2) null else Pair(port, Pair(pair[0].toInt(), pair[1].toInt()))
                }?.toMap() ?: emptyMap(),
        )
    }

/**
 * Stores each node in the shape graphFromJson reads back. Params stay strings and each wire
 * becomes "source:output".
 */
fun graphToJson(g: List<GNode>): JsonArray = buildJsonArray {
    for (n in g) {
        add(buildJsonObject {
            put("id", n.id)
            put("type", n.type)
            put("x", n.x)
            put("y", n.y)
            // Keeps every param as stored, text that does not parse included, so the user's input
            // comes back the same after a reload.
            put("params", buildJsonObject { for ((k, v) in n.params) put(k, v) })
            // Example: inputs {"a" to (3, 0)} become {"a":"3:0"}.
            put("inputs", buildJsonObject { for ((p, src) in n.inputs) put(p, "${src.first}:${src.second}") })
        })
    }
}

// ---- Starter strategies --------------------------------------------------------

fun starterGraph(name: String): List<GNode> {
    // Coordinates below are canvas dp. Wires give the source, its output index, the target and the
    // target's input name.
    val g = StrategyGraph()
    // A name that matches no case adds no blocks here.
    when (name) {
        "MACD cross" -> {
            val m = g.add("macd", 20f, 40f)
            val up = g.add("crossUp", 260f, 20f); val down = g.add("crossDown", 260f, 150f)
            g.wire(m, 0, up, "a"); g.wire(m, 2, up, "b") // macd line crossing its signal line
            g.wire(m, 0, down, "a"); g.wire(m, 2, down, "b")
            val buy = g.add("enterLong", 470f, 20f)
            val sell = g.add("exitLong", 470f, 150f)
            g.wire(up, 0, buy, "when")
            g.wire(down, 0, sell, "when")
        }
        "Trend filter + pullback" -> {
            // Buys in an uptrend on a dip: price above the 200 SMA and RSI below 35. It sells when
            // RSI goes above 60, with a 12% stop.
            val price = g.add("price", 20f, 20f); val ma = g.add("sma", 20f, 110f, Pair("length", "200"))
            val inUptrend = g.add("gt", 230f, 40f); g.wire(price, 0, inUptrend, "a"); g.wire(ma, 0, inUptrend, "b")
            // The same RSI block feeds both the dip test and, further down, the exit test.
            val r = g.add("rsi", 20f, 220f, Pair("length", "14")); val oversold = g.add("number", 20f, 330f, Pair("value", "35"))
            val dipped = g.add("lt", 230f, 250f); g.wire(r, 0, dipped, "a"); g.wire(oversold, 0, dipped, "b")
            val buy = g.add("and", 430f, 130f); g.wire(inUptrend, 0, buy, "a"); g.wire(dipped, 0, buy, "b")
            g.wire(buy, 0, g.add("enterLong", 620f, 130f), "when")
            // The exit level is a separate Number block so it can be edited apart from the entry
            // level.
            val overbought = g.add("number", 230f, 360f, Pair("value", "60"))
            val topped = g.add("gt", 430f, 330f); g.wire(r, 0, topped, "a"); g.wire(overbought, 0, topped, "b")
            g.wire(topped, 0, g.add("exitLong", 620f, 330f), "when")
            // The stop block has no wires; compileGraph finds it by type.
            g.add("stop", 620f, 450f, Pair("pct", "12"))
        }
        "EMA crossover" -> {
            // Buys when EMA 9 crosses above EMA 21 and sells when it crosses back below.
            val fast = g.add("ema", 20f, 20f, Pair("length", "9"))
            val slow = g.add("ema", 20f, 150f, Pair("length", "21"))
            val up = g.add("crossUp", 230f, 20f)
            val down = g.add("crossDown", 230f, 150f)
            g.wire(fast, 0, up, "a"); g.wire(slow, 0, up, "b")
            g.wire(fast, 0, down, "a"); g.wire(slow, 0, down, "b")
            val buy = g.add("enterLong", 440f, 20f)
            val sell = g.add("exitLong", 440f, 150f)
            g.wire(up, 0, buy, "when")
            g.wire(down, 0, sell, "when")
        }
        "RSI levels" -> {
            // Buys while RSI is under 30 and sells while it is over 70, with a 15% stop.
            val r = g.add("rsi", 20f, 60f, Pair("length", "14"))
            val buyLevel = g.add("number", 20f, 200f, Pair("value", "30"))
            val sellLevel = g.add("number", 20f, 290f, Pair("value", "70"))
            val below = g.add("lt", 230f, 30f); val above = g.add("gt", 230f, 170f)
            g.wire(r, 0, below, "a"); g.wire(buyLevel, 0, below, "b")
            g.wire(r, 0, above, "a"); g.wire(sellLevel, 0, above, "b")
            val buy = g.add("enterLong", 440f, 30f)
            val sell = g.add("exitLong", 440f, 170f)
            g.wire(below, 0, buy, "when")
            g.wire(above, 0, sell, "when")
            g.add("stop", 440f, 300f, Pair("pct", "15"))
        }
        "Bollinger bounce" -> {
            // Bollinger outputs are lower at 0, middle at 1 and upper at 2; the wires below use
            // the lower and middle ones.
            val price = g.add("price", 20f, 20f); val bb = g.add("bbands", 20f, 120f, Pair("length", "20"), Pair("mult", "2"))
            val low = g.add("lt", 260f, 40f); g.wire(price, 0, low, "a"); g.wire(bb, 0, low, "b")  // price below the lower band
            val high = g.add("gt", 260f, 190f); g.wire(price, 0, high, "a"); g.wire(bb, 1, high, "b") // price back above the middle band
            val buy = g.add("enterLong", 470f, 40f)
            val sell = g.add("exitLong", 470f, 190f)
            g.wire(low, 0, buy, "when")
            g.wire(high, 0, sell, "when")
        }
    }
    // Returns the graph built here; StrategyGraph's add and wire calls above give each block and
    // wire.
    return g.nodes
}
