/*
 * A dialog to list and create the alerts the server keeps for one market and symbol. The list is
 * fetched again each time tick changes, and the indicator catalog is refreshed alongside it,
 * starting from the cached copy. In create mode the person edits a name and a list of CondDraft
 * objects; saving converts them through alertJson and condJson and posts them, and both outcomes
 * bump tick. condText turns a condition in the server's JSON form into a sentence; describe uses
 * it for list subtitles, and CondSummary uses it for a draft after converting the draft through
 * condJson.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.AppTheme.Chip
import app.ui.AppTheme.ScreenSizeSection
import app.ui.AppTheme.ThemedContainer
import app.ui.ButtonVariant
import app.ui.ComposeHelpers
import app.ui.Spacing
import app.ui.actionButton
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import `fun`.harshit.keelmoney.markets.data.SrvInd
import `fun`.harshit.keelmoney.markets.data.arr
import `fun`.harshit.keelmoney.markets.data.str
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The kinds of condition an alert can hold, with their chip labels ([TypeChooser]). */
internal val TYPES = listOf(
    "price" to "Price", "ind" to "Indicator", "ind_cross" to "Crossover",
    "divergence" to "Divergence", "pct_change" to "% change",
)

/**
 * The alerts of [symbol] on [market], kept by the server: the list with a switch and a delete per
 * alert, and a new alert built from conditions ([CondEditor]) and saved at [interval].
 */
@Composable
internal fun MarketAlertsDialog(
    market: String,
    symbol: String,
    interval: String,
    candles: List<Candle>,
    last: Double,
    onClose: () -> Unit,
) {
    // Save requests run in this scope and are cancelled if the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Bumped after every save, toggle and delete, which reloads the list.
    val tick = remember { mutableIntStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    val creating = remember { mutableStateOf(false) }
    val conds = remember { mutableStateListOf<CondDraft>() }
    // null means not loaded yet and shows the loading bar; an empty list means the server has no
    // alerts.
    var alerts by remember { mutableStateOf<List<JsonElement>?>(null) }
    var name by remember { mutableStateOf("") }
    // Starts from the cached catalog so the choosers have entries before the fetch completes.
    var cat by remember { mutableStateOf(ServerIndicators.cached()) }
    // Runs once at tick 0 for the first load, then again after each bump.
    LaunchedEffect(tick.intValue) {
        try {
            // market and symbol are URL-encoded into the query string.
            alerts = MarketsEnv.api.get("/actions/markets/alerts?market=${enc(market)}&symbol=${enc(symbol)}").arr("alerts")
            // A successful load clears the message left by an earlier failure.
            error.value = null
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            error.value = e.message ?: "Couldn't load the alerts"
        }
        // If the catalog fetch fails, the previous catalog is kept.
        cat = runCatching { ServerIndicators.catalog() }.getOrDefault(cat)
    }
    ScreenSizeSection(onClose) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 640.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Spacing.small),
        ) {
            Text("Alerts for ${Markets.label(market, symbol)}", style = AppTheme.current().typography.headline)
            error.value?.let { ComposeHelpers.ErrorState(it, title = "Couldn't reach the alerts") }
            // Create mode replaces the list view with the editor.
            if (creating.value) {
                // The name is cut to 40 characters as it is typed.
                AppTheme.DsTextField(name, { name = it.take(40) }, Modifier.fillMaxWidth(), "Name", singleLine = true)
                conds.forEach { d ->
                    key(d) {
                        ThemedContainer { TypeChooser(d, last) }
                        CondEditor(d, { conds.remove(d) }, last, cat, candles)
                    }
                }
                // A new condition starts as a price condition, pre-filled with the last price when
                // that price is above 0.
                actionButton("Add a condition", { conds.add(CondDraft("price").also { if (last > 0) it.value = fmtNum(last) }) }, variant = ButtonVariant.Tonal)
                Row {
                    actionButton("Save alert", {
                        // The body is built at tap time, before the coroutine starts, from the
                        // current name and conditions.
                        val body = alertJson(name, market, symbol, interval, conds)
                        scope.launch {
                            try {
                                // On success the editor closes and its drafts and name are reset;
                                // on failure the drafts stay so the person can retry.
                                MarketsEnv.api.post("/actions/markets/alerts", body)
                                creating.value = false
                                conds.clear()
                                name = ""
                            } catch (e: Exception) {
                                if (e is CancellationException) throw e
                                error.value = e.message ?: "Couldn't save the alert"
                            }
                            // The list is reloaded after either outcome.
                            tick.intValue += 1
                        }
                    }, enabled = conds.isNotEmpty())
                    // Cancel clears the conditions but keeps the typed name.
                    actionButton("Cancel", {
                        creating.value = false
                        conds.clear()
                    }, variant = ButtonVariant.Ghost)
                }
            } else {
                val list = alerts
                if (list == null) LoadingBar() else AlertItemContent(last, error, conds, creating, scope, tick)(list)
                // The New alert button appears only when the list has at least one alert.
                if (!list.isNullOrEmpty()) {
                    actionButton("New alert", { AlertItemContent.startCreateDraft(conds, creating, last) }, variant = ButtonVariant.Tonal)
                }
            }
            actionButton("Done", onClose, variant = ButtonVariant.Ghost)
        }
    }
}

/**
 * Form encoding in UTF-8; for example, a space becomes "+".
 */
private fun enc(s: String): String = java.net.URLEncoder.encode(s, "UTF-8")

/** The alert the server keeps: its name, market, symbol, interval and conditions, switched on. */
private fun alertJson(name: String, market: String, symbol: String, interval: String, conds: List<CondDraft>): JsonObject =
    buildJsonObject {
        // A blank name falls back to the symbol followed by " alert".
        put("name", name.trim().ifEmpty { "$symbol alert" })
        put("market", market)
        put("symbol", symbol)
        put("interval", interval)
        // New alerts are always sent switched on.
        put("enabled", true)
        put("conditions", JsonArray(conds.map { condJson(it) }))
    }

/** One condition as the server reads it; numbers typed as text go as numbers when they parse. */
private fun condJson(d: CondDraft): JsonObject = buildJsonObject {
    // Text that parses as a double goes as a number ("1.5" becomes 1.5); anything else, including
    // an empty field, goes as the raw string.
    fun num(k: String, v: String) = put(k, v.toDoubleOrNull()?.let { JsonPrimitive(it) } ?: JsonPrimitive(v))
    // The same rule is applied to each parameter; e.g. ["14", "x"] becomes [14, "x"].
    fun params(k: String, p: List<String>) = put(k, JsonArray(p.map { v -> v.toDoubleOrNull()?.let { JsonPrimitive(it) } ?: JsonPrimitive(v) }))
    put("type", d.type)
    // A type not listed here is sent with only its type field.
    when (d.type) {
        "price" -> { put("op", d.op); num("value", d.value) }
        "ind" -> { put("ind", d.ind); params("params", d.params); put("line", d.line); put("op", d.op); num("value", d.value) }
        "ind_cross" -> {
            // With sameInd set, side B's indicator and params are copied from side A, but line2 is
            // always side B's own.
            put("ind", d.ind); params("params", d.params); put("line", d.line)
            // Side B reuses side A's indicator unless another one was chosen.
            put("ind2", if (d.sameInd) d.ind else d.ind2); params("params2", if (d.sameInd) d.params else d.params2); put("line2", d.line2)
            put("dir", d.dir)
        }
        "divergence" -> { put("ind", d.ind); params("params", d.params); put("line", d.line); put("dir", d.dir); num("lookback", d.lookback) }
        "pct_change" -> { put("op", d.op); num("value", d.value); num("bars", d.bars) }
    }
}

/** One line of text for a condition in the server's form. */
private fun condText(c: JsonElement): String {
    // The indicator name is upper-cased, and it is empty when the condition has none.
    val ind = c.str("ind").orEmpty().uppercase()
    // ">=" and "<=" are spelled out; any other op has its underscores replaced with spaces, e.g.
    // "crosses_above" becomes "crosses above".
    val op = when (c.str("op")) { ">=" -> "at or above"; "<=" -> "at or below"; else -> c.str("op").orEmpty().replace('_', ' ') }
    // For divergence, dir "below" reads as Bearish, and any other or missing dir reads as Bullish.
    // Unknown types show the raw type name.
    return when (c.str("type")) {
        "price" -> "Price $op ${c.str("value").orEmpty()}"
        "ind" -> "$ind $op ${c.str("value").orEmpty()}"
        "ind_cross" -> "$ind crosses ${c.str("dir").orEmpty()} ${c.str("ind2").orEmpty().uppercase()}"
        "divergence" -> "${if (c.str("dir") == "below") "Bearish" else "Bullish"} $ind divergence over ${c.str("lookback").orEmpty()} candles"
        "pct_change" -> "Moves $op ${c.str("value").orEmpty()}% over ${c.str("bars").orEmpty()} candles"
        else -> c.str("type").orEmpty()
    }
}

/** The subtitle of an alert in the list: its conditions, joined. */
internal fun describe(alert: JsonElement): String =
    alert.arr("conditions").joinToString(" and ") { condText(it) }.ifEmpty { alert.str("symbol").orEmpty() }

/** The one-line summary of a condition being edited; a price condition also shows the last price. */
@Composable
internal fun CondSummary(draft: CondDraft, last: Double) {
    // The draft goes through condJson first, so the summary matches what Save would send.
    val text = condText(condJson(draft))
    Text(if (draft.type == "price" && last > 0) "$text (now ${fmtNum(last)})" else text, style = AppTheme.current().typography.body)
}

/** The fields of the condition's kind. */
@Composable
internal fun CondFields(draft: CondDraft, cat: List<SrvInd>, candles: List<Candle>) {
    CondEditorContent(draft.type, draft, cat, candles)
}

/**
 * The chosen server indicator, [ind] with [params], as a chip; tapping it opens the search to
 * choose another.
 */
@Composable
internal fun IndChooser(cat: List<SrvInd>, ind: String, params: List<String>, onChange: (String, List<String>) -> Unit) {
    val open = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    // An indicator not in the catalog is shown by its raw name.
    val title = cat.firstOrNull { it.name == ind }?.title ?: ind
    // With params the label reads like "Title (14,2)".
    Chip(if (params.isEmpty()) title else "$title (${params.joinToString(",")})", open.value, { open.value = !open.value })
    // The open chooser is the overload that takes the query and open state.
    if (open.value) IndChooser(cat, query, onChange, open)
}

/**
 * The line chooser of [ind] with [params]: the names of its lines come from the server computing
 * it over [candles] (numbered chips until they come).
 */
@Composable
internal fun LinePicker(candles: List<Candle>, ind: String, params: List<String>, line: Int, onLine: (Int) -> Unit) {
    val names: MutableState<List<String>> = remember { mutableStateOf(emptyList()) }
    // Reruns when the indicator, its params or the number of candles changes; new candles that
    // leave the count the same do not trigger a rerun.
    LaunchedEffect(ind, params, candles.size) {
        // A failure or a null result leaves the names empty, so the chooser falls back to numbered
        // chips.
        names.value = runCatching {
            // Params that do not parse as numbers are dropped before the indicator is computed.
            ServerIndicators.compute(Inst(ServerIndicators.PREFIX + ind, params.mapNotNull { it.toDoubleOrNull() }), candles, 0)
                ?.lines?.map { it.name }
        }.getOrNull().orEmpty()
    }
    // Delegates to the overload that takes the names as state.
    LinePicker(names, line, onLine)
}
