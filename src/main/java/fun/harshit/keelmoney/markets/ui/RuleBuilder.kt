/*
 * Edits a trading rule set in a full-screen dialog and turns it into the backtest engine's
 * strategy JSON. RuleBuilder copies a RuleSet into snapshot state. The operand picker writes the
 * chosen operand into the rule that the pick or add state names. Presets and parsed sentences
 * replace the whole state through loadRules. compileRules walks the rules into cmp and cross
 * conditions grouped by and/or. rulesToJson and rulesFromJson keep the editable form, with
 * parameter text intact, for saving and loading.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ui.AppTheme
import app.ui.MessageBannerState
import app.ui.Spacing
import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import `fun`.harshit.keelmoney.markets.data.SrvInd
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

// The rule builder of the backtest tab: the screen that owns the rule
// set's state (its body stands in RuleBuilderLambda and the pieces it calls), the operand picker,
// the presets, "Say it in words", and the rules compiled to the engine's strategy JSON (the same
// raw form compileGraph gives).

/** A list of rules being edited. */
internal typealias ConditionList = SnapshotStateList<Rule>

/**
 * The rule builder over [rules], named [name], in a full-screen dialog. Save and Run compile the
 * rules ([compileRules]) and hand over the name, the rule set and the strategy JSON.
 */
@Composable
internal fun RuleBuilder(
    name: String,
    rules: RuleSet,
    onClose: () -> Unit,
    onSave: (String, RuleSet, JsonObject) -> Unit,
    onRun: (String, RuleSet, JsonObject) -> Unit,
) {
    val nameState = remember { mutableStateOf(name) }
    val sentence = remember { mutableStateOf("") }
    val msg = remember { mutableStateOf("") }
    // The rules are copied into state lists once, since remember has no key, so edits never touch
    // the caller's RuleSet and a later change of the rules argument is not picked up while this
    // dialog stays composed.
    val entry = remember { mutableStateListOf<Rule>().apply { addAll(rules.entry) } }
    val exit = remember { mutableStateListOf<Rule>().apply { addAll(rules.exit) } }
    val entryAll = remember { mutableStateOf(rules.entryAll) }
    val exitAll = remember { mutableStateOf(rules.exitAll) }
    val side = remember { mutableStateOf(rules.side) }
    val stop = remember { mutableStateOf(rules.stop) }
    val target = remember { mutableStateOf(rules.target) }
    val undo = remember { MessageBannerState() }
    // The side being picked: group, rule index, left side.
    val pick = remember { mutableStateOf<Triple<Int, Int, Boolean>?>(null) }
    // The group a new rule joins, -1 while no rule is being added.
    val adding = remember { mutableStateOf(-1) }
    // Both pickers are drawn inside this dialog after the main body, so they open over it while
    // the editor's state stays alive underneath.
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        // RuleBuilderLambda gives back a composable, and the trailing () calls it at once inside
        // the dialog's content.
        RuleBuilderLambda(onClose, nameState, sentence, msg, entry, exit, entryAll, exitAll, side, stop, target, undo, pick, adding, onSave, onRun)()
        val p = pick.value
        // The pick is read into p first, so the onDone lambda writes to the rule that was named
        // when the picker opened, even though closeRuleEdit then clears the state.
        if (p != null) OperandPicker({ closeRuleEdit(pick) }) { op -> setOperand(p, op, entry, exit); closeRuleEdit(pick) }
        // A non-negative adding value is the group index passed to rulesOf: 0 adds to the entry
        // rules, and 1 or any other value adds to the exit rules.
        if (adding.value >= 0) OperandPicker({ closeAddPicker(adding) }) { op ->
            // A new rule starts as "<picked> is above 0"; its operator and right side are then
            // tapped to change.
            rulesOf(entry, exit, adding.value).add(Rule(op, ">", num("0")))
            // Resetting to -1 after the add hides this picker on the next composition.
            closeAddPicker(adding)
        }
    }
}

/**
 * Clearing the pick is what removes the edit picker; a cancel and a finished pick both end here.
 */
private fun closeRuleEdit(pick: MutableState<Triple<Int, Int, Boolean>?>) {
    pick.value = null
}

/**
 * -1 is the "not adding" value that the check in RuleBuilder compares against.
 */
private fun closeAddPicker(adding: MutableState<Int>) {
    adding.value = -1
}

/** Puts [op] on the side of the rule that [p] (group, index, left) names. */
private fun setOperand(p: Triple<Int, Int, Boolean>, op: Operand, entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>) {
    val list = rulesOf(entry, exit, p.first)
    // If the index no longer exists, for example because the rule was deleted while the picker was
    // open, nothing is written.
    val r = list.getOrNull(p.second) ?: return
    // The rule is rebuilt with only the picked side replaced and the operator kept, so setting the
    // left side of "close > 0" to an EMA gives "EMA > 0".
    list[p.second] = if (p.third) Rule(op, r.op, r.r) else Rule(r.l, r.op, op)
}

/** The rules of group [g]: 0 the entry (buy) rules, any other the exit rules. */
internal fun rulesOf(entry: SnapshotStateList<Rule>, exit: SnapshotStateList<Rule>, g: Int): SnapshotStateList<Rule> =
    if (g == 0) entry else exit

/** The operand picker in a dialog: numbers, prices, market data and every indicator. */
@Composable
private fun OperandPicker(onClose: () -> Unit, onDone: (Operand) -> Unit) {
    // The picker opens on the first tab ("Indicators") each time it is shown, because this state
    // lives only while the picker is composed.
    val tab = remember { mutableStateOf<String?>(PICK_TABS[0]) }
    val numText = remember { mutableStateOf("") }
    val chosen = remember { mutableStateOf<String?>(null) }
    val q = remember { mutableStateOf("") }
    val cat = remember { mutableStateOf<String?>(null) }
    // kind starts at "ind", so a chosen type is first looked up in the local indicator catalog
    // (see inf below).
    val kind = remember { mutableStateOf("ind") }
    val pv = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val line = remember { mutableIntStateOf(0) }
    // The server library loads once; while it loads (or when it fails) the list is empty.
    val srv: State<List<SrvInd>> = produceState(emptyList<SrvInd>()) {
        // produceState runs this block in a coroutine once, and the list stays empty until it
        // assigns.
        value = try {
            ServerIndicators.catalog()
        } catch (e: Exception) {
            // Cancellation is rethrown so that closing the picker stops the load instead of being
            // treated as a failed load.
            if (e is CancellationException) throw e
            emptyList()
        }
    }
    val catalog = remember { indicatorCatalog() }
    // inf is only looked up for local indicators; for any other kind, or before anything is
    // chosen, it is null.
    val inf = if (kind.value == "ind") catalog.firstOrNull { it.type == chosen.value } else null
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = AppTheme.current().background) {
            Column(Modifier.padding(Spacing.large)) {
                TextButton(onClose) { Text("Close") }
                OperandPickerContent(tab, onDone, catalog, inf, numText, chosen, q, srv, cat, kind, pv, line)
            }
        }
    }
}

// ── The picker's tabs ──────────────────────────────────────────────────────────

/** The tabs of the operand picker; any tab not named here browses the indicators. */
internal val PICK_TABS: List<String> = listOf("Indicators", "Price", "Number", "Market data")

/** Market data series: id, title and what it is. */
internal val FEEDS: List<Triple<String, String, String>> = listOf(
    Triple("liq_long", "Long liquidations", "Longs forced out, in USD per bar."),
    Triple("liq_short", "Short liquidations", "Shorts forced out, in USD per bar."),
    Triple("funding", "Funding rate", "What longs pay shorts every funding period, in percent."),
    Triple("oi", "Open interest", "The value of all open futures positions, in USD."),
    Triple("ls_ratio", "Long/short ratio", "Accounts long against accounts short."),
)

/** The candle fields a rule can read. */
internal val PRICES: List<String> = listOf("close", "open", "high", "low", "hl2", "hlc3", "ohlc4", "volume")

/**
 * Operands keep their text as typed; a "num" that does not read as a number is only caught in
 * compileRules, where it fails the compile with its text in the message.
 */
internal fun px(p: String): Operand = Operand("price", p)

internal fun num(text: String): Operand = Operand("num", text)

/**
 * Each of these helpers returns a composable lambda bound to the given state, so callers can pass
 * the content on without calling it themselves.
 */
internal fun pickPrice(onDone: (Operand) -> Unit): @Composable () -> Unit = { PriceListContent(onDone) }

internal fun pickCategory(cat: MutableState<String?>, srv: State<List<SrvInd>>): @Composable () -> Unit = { CategoryListContent(cat, srv) }

internal fun selectLine(inf: IndInfo, line: MutableIntState): @Composable () -> Unit = { LineListContent(inf, line) }

/**
 * The lambda's argument indexes keys, so it must be called only with 0 until keys.size.
 */
internal fun paramFields(keys: List<String>, inf: IndInfo?, pv: MutableState<Map<String, String>>): @Composable (Int) -> Unit =
    { i -> NumericField(keys[i], inf, pv) }

// ── Rules as text ──────────────────────────────────────────────────────────────

/** The operators of a rule: key and how it reads. */
internal val OPS: List<Pair<String, String>> = listOf(
    "crosses_above" to "crosses above",
    "crosses_below" to "crosses below",
    ">" to "is above",
    "<" to "is below",
    ">=" to "is at least",
    "<=" to "is at most",
)

/** An operand as the rule chips show it: "EMA 9", "MACD signal", "close", "30". */
internal fun text(o: Operand): String = when (o.kind) {
    "num" -> o.name
    "price" -> o.name
    "feed" -> FEEDS.firstOrNull { it.first == o.name }?.second ?: o.name
    else -> {
        // The title falls back to the raw name when the catalog has no such type, which covers
        // "lib" operands.
        val info = indicatorCatalog().firstOrNull { it.type == o.name }
        val title = info?.title ?: o.name
        // Parameter values are joined in map order, so an EMA with length 9 reads "EMA 9", and
        // MACD with 12, 26 and 9 reads "MACD 12 26 9".
        val params = o.p.values.joinToString(" ")
        val line = info?.lines?.getOrNull(o.line)?.takeIf { info.lines.size > 1 && o.line > 0 }
            ?: if (o.kind == "lib" && o.line > 0) "line ${o.line}" else null
        // Blank parameter text and a null line are dropped, so a bare price or an indicator
        // without parameters shows only its title.
        listOfNotNull(title, params.ifBlank { null }, line).joinToString(" ")
    }
}

// ── Presets ────────────────────────────────────────────────────────────────────

internal val RULE_PRESETS: List<String> = listOf("EMA crossover", "SMA crossover", "RSI levels", "MACD cross", "Trend filter + pullback", "Bollinger bounce")

/**
 * The pairs keep their order in the map, and that order is what text() later prints.
 */
private fun ind(name: String, vararg p: Pair<String, String>, line: Int = 0) = Operand("ind", name, mapOf(*p), line)

/** The rule set of the preset [name]; an unknown name gives the EMA crossover. */
internal fun presetRules(name: String): RuleSet {
    // Every preset is long-only, requires all exit rules, and has no take-profit. Only the
    // all-entry flag and the stop differ between presets.
    fun set(entry: List<Rule>, exit: List<Rule>, stop: String = "", all: Boolean = true) = RuleSet(all, entry, true, exit, "long", stop, "")
    return when (name) {
        "SMA crossover" -> {
            val f = ind("sma", "length" to "20"); val s = ind("sma", "length" to "50")
            set(listOf(Rule(f, "crosses_above", s)), listOf(Rule(f, "crosses_below", s)))
        }
        "RSI levels" -> {
            val r = ind("rsi", "length" to "14")
            set(listOf(Rule(r, "<", num("30"))), listOf(Rule(r, ">", num("70"))), "15")
        }
        "MACD cross" -> {
            val p = arrayOf("fast" to "12", "slow" to "26", "signal" to "9")
            // Both operands share the same parameter array and differ only in the line index, so
            // the cross compares two lines of one MACD.
            val m = ind("macd", *p); val s = ind("macd", *p, line = 2)
            set(listOf(Rule(m, "crosses_above", s)), listOf(Rule(m, "crosses_below", s)))
        }
        "Trend filter + pullback" -> {
            val r = ind("rsi", "length" to "14")
            set(listOf(Rule(px("close"), ">", ind("sma", "length" to "200")), Rule(r, "<", num("35"))),
                listOf(Rule(r, ">", num("60"))), "12")
        }
        "Bollinger bounce" -> {
            val p = arrayOf("length" to "20", "mult" to "2")
            set(listOf(Rule(px("close"), "<", ind("bbands", *p))), listOf(Rule(px("close"), ">", ind("bbands", *p, line = 1))))
        }
        else -> {
            val f = ind("ema", "length" to "9"); val s = ind("ema", "length" to "21")
            set(listOf(Rule(f, "crosses_above", s)), listOf(Rule(f, "crosses_below", s)))
        }
    }
}

/** Puts [set] into the editor's state. */
internal fun loadRules(
    entry: SnapshotStateList<Rule>,
    exit: SnapshotStateList<Rule>,
    entryAll: MutableState<Boolean>,
    exitAll: MutableState<Boolean>,
    side: MutableState<String>,
    stop: MutableState<String>,
    target: MutableState<String>,
    set: RuleSet,
) {
    // Each list is cleared and then refilled in place, so composables that hold these same
    // SnapshotStateList instances see the new rules.
    entry.clear(); entry.addAll(set.entry)
    exit.clear(); exit.addAll(set.exit)
    entryAll.value = set.entryAll
    exitAll.value = set.exitAll
    side.value = set.side
    stop.value = set.stop
    target.value = set.target
}

// ── Rules to the engine's strategy JSON ─────────────────────────────────────────

/**
 * The strategy JSON of [set] (as [compileGraph] gives for blocks), or null and the reason: no
 * buy rule, or a number that does not read.
 */
internal fun compileRules(name: String, set: RuleSet): Pair<JsonObject?, String> {
    // The local exception lets operand() abort the whole compile from deep inside the JSON
    // builders; the catch at the end turns it into the reason string.
    class Bad(message: String) : Exception(message)

    fun operand(o: Operand): JsonElement = when (o.kind) {
        "num" -> buildJsonObject { put("value", o.name.toDoubleOrNull() ?: throw Bad("\"${o.name}\" is not a number.")) }
        "price" -> buildJsonObject { put("price", o.name) }
        "feed" -> buildJsonObject { put("feed", o.name) }
        "lib" -> buildJsonObject {
            put("pta", o.name)
            // Library parameters that do not parse as numbers are left out of params, not
            // reported.
            put("params", buildJsonObject { for ((k, v) in o.p) v.toDoubleOrNull()?.let { put(k, it) } })
            put("line", o.line)
        }
        else -> buildJsonObject {
            put("ind", o.name)
            for ((k, v) in o.p) v.toDoubleOrNull()?.let { put(k, it) }
            // Indicators with several lines name theirs, as the blocks do.
            if ((indicatorCatalog().firstOrNull { it.type == o.name }?.lines?.size ?: 1) > 1) put("line", o.line)
        }
    }

    // The two cross operators become a "cross" node with a direction. Every other operator string
    // is passed through unchanged as a "cmp" node.
    fun cond(r: Rule): JsonElement = when (r.op) {
        "crosses_above", "crosses_below" -> buildJsonObject {
            put("type", "cross")
            put("a", operand(r.l))
            put("b", operand(r.r))
            put("dir", if (r.op == "crosses_above") "above" else "below")
        }
        else -> buildJsonObject {
            put("type", "cmp")
            put("a", operand(r.l))
            put("op", r.op)
            put("b", operand(r.r))
        }
    }

    // No rules gives null, one rule gives its bare condition, and two or more are wrapped in "and"
    // or "or" depending on the group's all flag.
    fun group(rules: List<Rule>, all: Boolean): JsonElement? = when (rules.size) {
        0 -> null
        1 -> cond(rules[0])
        else -> buildJsonObject {
            put("type", if (all) "and" else "or")
            put("conds", buildJsonArray { rules.forEach { add(cond(it)) } })
        }
    }

    return try {
        // An empty entry group returns from compileRules right here, inside the try, with this
        // reason.
        val entry = group(set.entry, set.entryAll) ?: return Pair(null, "Add at least one rule under Buy when.")
        // An empty exit group is allowed, and the "exit" key is then left out.
        val exit = group(set.exit, set.exitAll)
        Pair(buildJsonObject {
            put("name", if (name.isBlank()) "My strategy" else name)
            put("side", set.side)
            put("entry", entry)
            if (exit != null) put("exit", exit)
            // The stop and target are written only when they parse to a positive number, so "",
            // "0" or "-5" leave them out.
            set.stop.toDoubleOrNull()?.takeIf { it > 0 }?.let { put("stopLossPct", it) }
            set.target.toDoubleOrNull()?.takeIf { it > 0 }?.let { put("takeProfitPct", it) }
        }, "")
    } catch (bad: Bad) {
        // The Bad messages are always set, so this fallback text applies only if one were thrown
        // without a message.
        Pair(null, bad.message ?: "A rule does not read.")
    }
}

// ── Saving and loading rule sets ───────────────────────────────────────────────

private fun operandJson(o: Operand) = buildJsonObject {
    put("kind", o.kind)
    put("name", o.name)
    // Parameters are stored as their text, unlike compileRules, so a value that is not a number
    // still survives a save and load.
    put("p", buildJsonObject { for ((k, v) in o.p) put(k, v) })
    put("line", o.line)
}

private fun operandFrom(e: JsonElement?): Operand {
    // A missing or non-object operand, or a missing kind or name below, throws, which is the
    // failure rulesFromJson documents.
    val o = e as JsonObject
    return Operand(
        (o["kind"] as JsonPrimitive).content,
        (o["name"] as JsonPrimitive).content,
        (o["p"] as? JsonObject)?.mapValues { (it.value as JsonPrimitive).content } ?: emptyMap(),
        (o["line"] as? JsonPrimitive)?.intOrNull ?: 0,
    )
}

private fun rulesJson(list: List<Rule>) = buildJsonArray {
    list.forEach { r -> add(buildJsonObject { put("l", operandJson(r.l)); put("op", r.op); put("r", operandJson(r.r)) }) }
}

/**
 * A missing or non-array value reads as no rules, but an element that is not an object throws.
 */
private fun rulesFrom(e: JsonElement?): List<Rule> = (e as? JsonArray).orEmpty().map { x ->
    val o = x as JsonObject
    Rule(operandFrom(o["l"]), (o["op"] as JsonPrimitive).content, operandFrom(o["r"]))
}

internal fun rulesToJson(set: RuleSet): JsonElement = buildJsonObject {
    // The keys and defaults here must match the ones read back in rulesFromJson.
    put("entryAll", set.entryAll)
    put("entry", rulesJson(set.entry))
    put("exitAll", set.exitAll)
    put("exit", rulesJson(set.exit))
    put("side", set.side)
    put("stop", set.stop)
    put("target", set.target)
}

/** The rule set stored by [rulesToJson]; a malformed one throws (the saved entry is then skipped). */
internal fun rulesFromJson(o: JsonObject): RuleSet = RuleSet(
    (o["entryAll"] as? JsonPrimitive)?.booleanOrNull ?: true,
    rulesFrom(o["entry"]),
    (o["exitAll"] as? JsonPrimitive)?.booleanOrNull ?: true,
    rulesFrom(o["exit"]),
    (o["side"] as? JsonPrimitive)?.content ?: "long",
    (o["stop"] as? JsonPrimitive)?.content ?: "",
    (o["target"] as? JsonPrimitive)?.content ?: "",
)

// ── "Say it in words" ──────────────────────────────────────────────────────────

/**
 * Reads a sentence such as "buy when EMA 9 crosses above EMA 21 and RSI is below 70, sell when
 * EMA 9 crosses below EMA 21, stop 10%" into a rule set, or gives null and what it could not read.
 */
internal fun parseStrategy(sentence: String): Pair<RuleSet?, String> {
    val entry = ArrayList<Rule>()
    val exit = ArrayList<Rule>()
    var entryAll = true
    var exitAll = true
    var stop = ""
    var target = ""
    var side = "long"
    // Semicolons and " then " are turned into commas so that they also end clauses; "buy when rsi
    // < 30 then sell when rsi > 70" becomes two clauses.
    val text = sentence.lowercase().replace(";", ",").replace(" then ", ", ")
    // A period splits a clause unless it has digits on both sides. In "stop 2.5. sell when …",
    // "2.5" stays whole and the second period splits.
    for (raw in text.split(Regex(""",|(?<!\d)\.|\.(?!\d)""")).map { it.trim() }.filter { it.isNotEmpty() }) {
        val clause = raw.removePrefix("and ").trim()
        // "stop loss at 10%" and "stop 10" both set the stop to "10", and continue goes on to the
        // next clause without reading it as a rule.
        Regex("""^stop(?: loss)?(?: at)? (\d+(?:\.\d+)?) ?%?$""").find(clause)?.let { stop = it.groupValues[1]; continue }
        Regex("""^take profit(?: at)? (\d+(?:\.\d+)?) ?%?$""").find(clause)?.let { target = it.groupValues[1]; continue }
        when (clause) {
            "long", "long only" -> { side = "long"; continue }
            "short", "short only" -> { side = "short"; continue }
            "long and short", "both" -> { side = "both"; continue }
        }
        // The exit head is tried first, so a clause that starts with "sell when" is never taken as
        // an entry.
        val exitHead = Regex("""^(?:sell|exit|close)(?: it)? (?:when|if) """).find(clause)
        val entryHead = Regex("""^(?:buy|enter|go long|go short|short)(?: it)? (?:when|if) """).find(clause)
        val head = exitHead ?: entryHead ?: return Pair(null, "I could not read \"$raw\". Start with \"buy when\" or \"sell when\".")
        // Both "go short when" and "short when" also switch the side to short, overriding any
        // earlier side clause.
        if (clause.startsWith("go short") || clause.startsWith("short")) side = "short"
        val body = clause.substring(head.value.length)
        // A single " or " anywhere in the body makes the whole group "any"; "a and b or c" becomes
        // three rules joined by or.
        val any = Regex(""" or """).containsMatchIn(body)
        // The return inside map leaves parseStrategy itself (map is inline), so the first
        // condition that cannot be read ends parsing with its text in the message.
        val rules = body.split(Regex(""" (?:and|or) """)).map { part ->
            parseRule(part.trim()) ?: return Pair(null, "I could not read \"${part.trim()}\". Try \"EMA 9 crosses above EMA 21\" or \"RSI is below 30\".")
        }
        // Each clause appends its rules to its group and sets that group's all flag from its own "
        // or " check.
        if (exitHead != null) { exit.addAll(rules); exitAll = !any } else { entry.addAll(rules); entryAll = !any }
    }
    // A sentence with only exit, stop or side clauses has no entry rules and is refused here.
    if (entry.isEmpty()) return Pair(null, "Say when to buy, for example \"buy when RSI is below 30\".")
    return Pair(RuleSet(entryAll, entry, exitAll, exit, side, stop, target), "")
}

private fun parseRule(part: String): Rule? {
    // The first entry in this list that occurs in the text wins, not the one that occurs earliest.
    // " crosses above " comes before " above " and " is above " comes before " above ", so the
    // longer forms are found first.
    val ops = listOf(
        " crosses above " to "crosses_above", " crosses below " to "crosses_below", " crosses over " to "crosses_above",
        " crosses under " to "crosses_below", " is above " to ">", " is below " to "<", " above " to ">", " below " to "<",
        " is at least " to ">=", " is at most " to "<=", " >= " to ">=", " <= " to "<=", " > " to ">", " < " to "<",
    )
    for ((word, op) in ops) {
        val i = part.indexOf(word)
        // i > 0 requires text before the operator, so a part that starts with the operator is not
        // read as a rule.
        if (i > 0) {
            val l = parseOperand(part.substring(0, i).trim()) ?: return null
            // Both sides must read as operands; either one failing makes the whole part
            // unreadable.
            val r = parseOperand(part.substring(i + word.length).trim()) ?: return null
            return Rule(l, op, r)
        }
    }
    return null
}

private fun parseOperand(s: String): Operand? {
    val t = s.removePrefix("the ").trim()
    Regex("""^(-?\d+(?:\.\d+)?) ?(k|m|million|b|billion)?$""").find(t)?.let {
        // The suffix multiplies the number, so "10k" is 10 × 1e3 = 10000 and "2.5m" is 2.5 × 1e6 =
        // 2,500,000.
        val n = it.groupValues[1].toDouble() * when (it.groupValues[2]) {
            "k" -> 1e3; "m", "million" -> 1e6; "b", "billion" -> 1e9; else -> 1.0
        }
        return num(fmtNum(n))
    }
    // The bare word "price" stands for the close.
    if (t == "price" || t == "the price") return px("close")
    if (t in PRICES) return px(t)
    // A feed is matched by its lowercased title or its id, so "funding rate" and "funding" give
    // the same feed.
    FEEDS.firstOrNull { t == it.second.lowercase() || t == it.first }?.let { return Operand("feed", it.first) }
    Regex("""^macd(?: (line|signal|histogram))?$""").find(t)?.let {
        val line = when (it.groupValues[1]) { "signal" -> 2; "histogram" -> 1; else -> 0 }
        return Operand("ind", "macd", mapOf("fast" to "12", "slow" to "26", "signal" to "9"), line)
    }
    Regex("""^bollinger(?: band)?(?: (upper|lower|middle))?$""").find(t)?.let {
        // Bollinger bands always get length 20 and mult 2; only the line index changes with the
        // word.
        val line = when (it.groupValues[1]) { "upper" -> 2; "middle" -> 1; else -> 0 }
        return Operand("ind", "bbands", mapOf("length" to "20", "mult" to "2"), line)
    }
    // The lazy name group and the optional space let a trailing number split off: "ema 9" gives
    // "ema" and "9", and "rsi" gives "rsi" with no number.
    val m = Regex("""^([a-z%/ ]+?) ?(\d+)?$""").find(t) ?: return null
    val word = m.groupValues[1].trim()
    // The word must equal a catalog type or a lowercased title exactly, or the operand is not
    // read.
    val info = indicatorCatalog().firstOrNull { it.type == word || it.title.lowercase() == word } ?: return null
    // Every parameter starts at the default value the catalog gives for it.
    val params = info.params.associate { it.first to it.third }.toMutableMap()
    // A spoken number replaces only the first parameter, so "ema 21" sets the EMA's first
    // parameter to 21 and keeps the rest at their defaults.
    m.groupValues[2].takeIf { it.isNotEmpty() }?.let { n -> info.params.firstOrNull()?.let { params[it.first] = n } }
    return Operand("ind", info.type, params)
}

/** A rule, as the editor's lists hold it. */
internal typealias Condition = Rule
