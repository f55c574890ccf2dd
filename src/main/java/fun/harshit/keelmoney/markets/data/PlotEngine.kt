/*
 * Turns a panel's query against a chosen data source into plot data: a series of lines, log lines,
 * a table, text or an error message. run sends the work to runRaw on the IO dispatcher, which
 * branches on the source type. Remote bodies come through the shared OkHttp client or the platform
 * ApiClient, are parsed into row maps by csvRows, promRows or rowsOf, and are then shaped by
 * toData according to the panel type. Stream, local, phone, market and sample sources build their
 * lines directly. discover and raw serve the editor by guessing names and fields or showing plain
 * text, and they turn any failure other than cancellation into a message. num and ts are the
 * converters the shaping steps use to read numbers and times from loosely typed cells.
 */
package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.sync.ApiClient
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Random
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sin

/**
 * Turns a panel and its data source into plot data: series, log lines,
 * tables or text.
 */
object PlotEngine {

    /**
     * fetch is the only user of this client, so every HTTP source shares its connection pool. A
     * source that is slow fails after 10 s waiting to connect, or after 25 s waiting on a read,
     * rather than holding the panel open.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    /** Runs a panel against its source and trims the result to the time range. */
    suspend fun run(p: PPanel, ds: PDs, rangeMs: Long): PData {
        // Trimming to rangeMs through PlotRange happens before the empty check, so a timed series
        // whose points all fall outside the range gets the message below.
        val data = PlotRange.trim(runRaw(p, ds, rangeMs), rangeMs)
        // Only a timed series with no lines is replaced. Untimed series, logs, tables and text
        // results pass through unchanged, and text panels keep their empty series.
        if (data is PSeries && data.timed && data.lines.isEmpty() && p.type != "text") {
            return PErr("No points in this time range. Try a longer range.")
        }
        return data
    }

    /**
     * Everything runs on Dispatchers.IO because fetch blocks on execute.
     */
    private suspend fun runRaw(p: PPanel, ds: PDs, rangeMs: Long): PData =
        withContext(Dispatchers.IO) {
            // local labels each line with its stream name. phone reads from the "phone."-prefixed
            // stream but labels the line with the bare name, and "all" expands to four streams.
            // Any type not listed here, including "test", falls to the built-in samples.
            when (ds.type) {
                "stream" -> streamData(p, rangeMs)
                "local" -> seriesFromStreams(
                    names(p.query).map { it to it },
                    System.currentTimeMillis() - rangeMs,
                )
                "phone" -> seriesFromStreams(
                    (if (p.query.trim() == "all") listOf("battery", "memory", "storage", "temp") else names(p.query))
                        .map { "phone.$it" to it },
                    System.currentTimeMillis() - rangeMs,
                )
                "market" -> marketData(p, rangeMs)
                "csv" -> toData(csvRows(fetch(httpUrl(p, ds), ds.headers)), p)
                "prom" -> toData(promRows(fetch(promUrl(p, ds), ds.headers)), p)
                "http" -> {
                    // The whole body is kept as text because it may turn out to be CSV.
                    val text = fetch(httpUrl(p, ds), ds.headers)
                    // With org.json, text that is not a JSON object, array or quoted string still
                    // comes back from nextValue, as a String for a non-numeric first cell.
                    val node = JSONTokener(text).nextValue()
                    // When nextValue yields a String, the whole body, not that single value, is
                    // split as CSV. Anything else is treated as JSON and read at p.path.
                    toData(if (node is String) csvRows(text) else rowsOf(node, p.path), p)
                }
                "api" -> toData(
                    rowsOf(
                        JSONTokener(ApiClient.request(MarketsEnv.api, apiRoute(p)).toString()).nextValue(),
                        p.path,
                    ),
                    p,
                )
                else -> test(p, System.currentTimeMillis(), rangeMs)
            }
        }

    /**
     * A best-effort guess of a source's names, JSON paths and fields. If discovery
     * fails, the error message comes back as the only entry in the field list.
     */
    suspend fun discover(p: PPanel, ds: PDs?): PDisc = withContext(Dispatchers.IO) {
        // A missing source gives an empty PDisc rather than an error.
        ds ?: return@withContext PDisc()
        // A cancelled coroutine is rethrown below; any other failure becomes a single parenthesised
        // entry in fields instead of an exception.
        try {
            when (ds.type) {
                "api" -> {
                    // walk gathers array paths from the whole body, while fields are read only
                    // from the node that p.path leads to.
                    val fromApi = MarketsEnv.api.get(PlotEngine.apiRoute(p)).toString()
                    val root = JSONTokener(fromApi).nextValue()
                    val paths = ArrayList<String>(); walk(paths, root, "", 0)
                    val rel = if (p.path.isBlank()) root else jpath(root, p.path)
                    // An array is sampled by its first element only; an empty array gives null, and so no
                    // fields.
                    val rec = if (rel is JSONArray) if (rel.length() > 0) rel.get(0) else null else rel
                    // walk can record the same path twice when an array's first element is itself
                    // an array. For example, {"a":[[1]]} adds "a" two times, so the paths are made
                    // distinct.
                    PDisc(arrays = paths.distinct(), fields = flatAll(rec).keys.toList())
                }
                "test" -> PDisc(names = listOf("sine", "random", "walk", "mix", "table", "logs"))
                "local" -> PDisc(names = PlotStreams.names())
                "phone" -> PDisc(names = listOf("battery", "memory", "storage", "temp", "all"))
                "stream" -> {
                    // Names cover every stream the server reports. Fields come only for the first
                    // name in the query and are empty when the query is blank or that stream is
                    // not listed.
                    val all = MarketsEnv.api.get("/actions/streams")
                    val streams = all.arr("streams")
                    val name = PlotEngine.names(p.query).firstOrNull()
                    val fields = streams.firstOrNull { it.str("name") == name }?.arr("fields")?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList()
                    PDisc(names = streams.mapNotNull { it.str("name") }, fields = fields)
                }
                "csv" -> PDisc(fields = csvRows(PlotEngine.fetch(PlotEngine.httpUrl(p, ds), ds.headers)).firstOrNull()?.keys?.toList() ?: emptyList())
                "market" -> PDisc(names = listOf("Binance:BTCUSDT:1h", "Binance:ETHUSDT:15m", "NSE:^NSEI:1d", "US:^GSPC:1d", "CME:GC=F:1d"), fields = listOf("close", "open", "high", "low", "volume"))
                "tracker" -> PDisc(names = listOf("elo", "activity", "focus"))
                "http" -> {
                    // Same path and field discovery as the api branch, but on a body fetched with
                    // the source's headers.
                    val body = PlotEngine.fetch(PlotEngine.httpUrl(p, ds), ds.headers)
                    val root = JSONTokener(body).nextValue()
                    val paths = ArrayList<String>(); walk(paths, root, "", 0)
                    val rel = if (p.path.isBlank()) root else jpath(root, p.path)
                    // An array is sampled by its first element only, so fields of later elements
                    // that differ are not listed.
                    val rec = if (rel is JSONArray) if (rel.length() > 0) rel.get(0) else null else rel
                    val fieldNames = flatAll(rec).keys.toList()
                    PDisc(arrays = paths.distinct(), fields = fieldNames)
                }
                else -> PDisc()
            }
        } catch (e: Exception) {
            // Cancellation must keep propagating, and kotlinx's CancellationException is this JVM
            // class, so it is rethrown before the catch-all below.
            if (e is CancellationException) throw e
            // For example, a 404 from fetch yields the single field "(HTTP 404 from the data
            // source)".
            PDisc(fields = listOf("(${e.message ?: "failed"})"))
        }
    }

    /** Plain-text view of a panel's data source: fetched bodies, stream summaries or the loaded data. */
    suspend fun raw(p: PPanel, ds: PDs?): String = withContext(Dispatchers.IO) {
        ds ?: return@withContext "Pick a data source first."
        // A failure other than cancellation becomes "Error: " followed by its message, or by the
        // exception's simple class name when there is no message.
        try {
            when (ds.type) {
                "local" -> {
                    // An empty query describes every local stream.
                    val names = names(p.query).ifEmpty { PlotStreams.names() }
                    // With no streams, the joined text is empty, and the hint replaces it.
                    names.joinToString("\n\n") { describeStream(it) }.ifBlank { "No pushed streams yet." }
                }
                "stream" -> {
                    // A blank query dumps the stream list. Otherwise only the first named stream
                    // is shown, with a window of 3600 and at most 20 entries.
                    if (p.query.isBlank()) {
                        val all = MarketsEnv.api.get("/actions/streams")
                        // Each branch caps its text at 6000 characters.
                        all.toString().take(6000)
                    } else {
                        val sel = names(p.query).first()
                        val res = MarketsEnv.api.get("/actions/streams/${enc(sel)}?window=3600&limit=20")
                        res.toString().take(6000)
                    }
                }
                "api" -> {
                    val body = MarketsEnv.api.get(PlotEngine.apiRoute(p)).toString()
                    // Objects and arrays are pretty-printed with two-space indents, and scalars
                    // use toString.
                    val j = JSONTokener(body).nextValue()
                    (if (j is JSONObject) j.toString(2) else if (j is JSONArray) j.toString(2) else j.toString()).take(6000)
                }
                "prom" -> fetch(PlotEngine.promUrl(p, ds), ds.headers).take(6000)
                "http", "csv" -> {
                    // A body that fails to parse as JSON, or parses to a scalar, is shown as
                    // fetched.
                    val body = fetch(PlotEngine.httpUrl(p, ds), ds.headers)
                    // Only plain HTTP bodies are pretty-printed; CSV stays as fetched.
                    (if (ds.type == "http") runCatching { val j = JSONTokener(body).nextValue(); if (j is JSONObject) j.toString(2) else if (j is JSONArray) j.toString(2) else body }.getOrDefault(body) else body).take(6000)
                }
                else -> {
                    // Other source types go through the full run pipeline with a one-hour range. A
                    // series shows its point count and its first 10 values to 4 decimals, while
                    // logs and tables show at most 30 entries.
                    val t = PlotEngine.run(p, ds, 3600000L)
                    when (t) {
                        is PSeries -> t.lines.joinToString("\n\n") { l -> "${l.name} (${l.ys.size} points)\n" + l.ys.take(10).joinToString(", ") { "%.4f".format(it) } }
                        is PLogs -> t.lines.take(30).joinToString("\n") { "${it.level} ${it.msg}" }
                        is PTable -> (listOf(t.cols.joinToString(" | ")) + t.rows.take(30).map { row -> row.joinToString(" | ") }).joinToString("\n")
                        is PText -> t.text
                        is PErr -> t.msg
                    }
                }
            }
        } catch (e: Exception) { if (e is CancellationException) throw e; "Error: ${e.message ?: e.javaClass.simpleName}" }
    }

    /** Built-in samples: "random", "sine", "walk", "logs", "table", or
     *  anything else for a mix of lines. */
    internal fun test(p: PPanel, now: Long, range: Long): PData {
        // The sample size is fixed at 240 points. span is at least one hour, so shorter ranges
        // still get a full sample.
        val n = 240
        val span = range.coerceAtLeast(3_600_000L)
        // Integer division: a 24 h range of 86_400_000 ms gives a step of 360_000 ms. The x values
        // then run from now - span up to now - 360_000, so the last point sits one step before
        // now.
        val step = span / n
        return when (p.query.lowercase()) {
            "random" -> {
                // Seeding with now / 5_000 makes every call within the same 5-second window return
                // identical values.
                val r = Random(now / 5_000)
                PSeries(listOf(PLine("random",
                    DoubleArray(n) { (now - span + step * it).toDouble() },
                    DoubleArray(n) { r.nextDouble() * 100.0 })), timed = true)
            }
            "sine" -> PSeries(listOf(PLine("sine",
                DoubleArray(n) { (now - span + step * it).toDouble() },
                sineValues(n, now, span, step, 900_000.0, 40.0, 50.0))), timed = true)
            "walk" -> PSeries(listOf(PLine("walk",
                DoubleArray(n) { (now - span + step * it).toDouble() },
                walkValues(now, n, 1))), timed = true)
            "logs" -> {
                // "info" fills 3 of the 6 slots, so about half the sample lines are info.
                val levels = listOf("info", "info", "info", "debug", "warn", "error")
                val msgs = listOf("request served", "cache hit", "job finished",
                    "retrying upstream", "slow query 812 ms", "connection reset by peer",
                    "user signed in", "queue depth 12")
                // Uses the same 5-second seed. It produces 40 entries, newest first and 7 s apart,
                // from now back to now - 273_000.
                val r = Random(now / 5_000)
                PLogs((0 until 40).map { i ->
                    PLog(now - i * 7_000L, levels[r.nextInt(levels.size)],
                        msgs[r.nextInt(msgs.size)])
                })
            }
            "table" -> PTable(
                listOf("Service", "Status", "Latency ms", "Errors"),
                listOf(
                    listOf("api", "", "42", "0"),
                    listOf("worker", "", "118", "2"),
                    listOf("", "", "9", "0"),
                    listOf("cache", "degraded", "310", "14"),
                    listOf("cron", "down", "-", "31"),
                ),
            )
            else -> PSeries(listOf(
                PLine("sine", DoubleArray(n) { (now - span + step * it).toDouble() },
                    sineValues(n, now, span, step, 900_000.0, 30.0, 50.0)),
                PLine("slow", DoubleArray(n) { (now - span + step * it).toDouble() },
                    sineValues(n, now, span, step, 2_400_000.0, 20.0, 40.0)),
                PLine("walk", DoubleArray(n) { (now - span + step * it).toDouble() },
                    walkValues(now, n, 2)),
            ), timed = true)
        }
    }

    /**
     * Each value depends on absolute time, so the wave stays fixed to the clock as now moves.
     * Because the argument is t / period radians, one full cycle takes 2π·period ms; 900_000 gives
     * about 94 minutes. Values stay within offset ± amp, so the "sine" sample spans 10 to 90.
     */
    private fun sineValues(
        n: Int, now: Long, span: Long, step: Long,
        period: Double, amp: Double, offset: Double,
    ): DoubleArray = DoubleArray(n) {
        val t = (now - span + step * it).toDouble()
        offset + amp * sin(t / period)
    }

    /**
     * Seeding with now / 600_000 plus seed keeps the same walk for 10 minutes, and different seeds
     * give independent lines. The walk always starts at 50 and moves by Gaussian steps with a
     * standard deviation of 2. It does not depend on the x values.
     */
    private fun walkValues(now: Long, n: Int, seed: Long): DoubleArray {
        val r = Random(now / 600_000 + seed)
        val out = DoubleArray(n)
        var v = 50.0
        for (i in 0 until n) { v += r.nextGaussian() * 2.0; out[i] = v }
        return out
    }

    /** One line per day ending today, oldest value first. */
    private fun dayly(name: String, v: List<Double>): PData {
        // The x values are one day apart, and the last one is now: three values give now - 2 days,
        // now - 1 day and now.
        val now = System.currentTimeMillis().toDouble()
        val xs = DoubleArray(v.size) { now - (v.size - 1 - it) * 86_400_000.0 }
        return PSeries(listOf(PLine(name, xs, v.toDoubleArray())), true)
    }

    // ─── http source ──────────────────────────────────────────────────

    /** A route on the platform API; full addresses are refused. */
    internal fun apiRoute(p: PPanel): String {
        // The query is trimmed, so leading spaces do not hide a full address.
        val s = p.query.trim()
        // Any query starting with "http", including "https", is refused with a message that points
        // the user to a route.
        if (s.startsWith("http")) {
            throw RuntimeException("Use a route on your server like /actions/markets/funding, not a full address.")
        }
        // "actions/x" becomes "/actions/x"; a query that already starts with "/" is unchanged.
        return if (!s.startsWith("/")) "/$s" else s
    }

    /** The panel's full URL, or its query appended to the source's base URL. */
    internal fun httpUrl(p: PPanel, ds: PDs): String =
        if (p.query.startsWith("http")) p.query
        else ds.url.trimEnd('/') +
            (if (p.query.isNotEmpty() && !(p.query.startsWith("/") || p.query.startsWith("?"))) "/" else "") +
            p.query

    /** The Prometheus instant-vector query of [p] on [ds]. */
    internal fun promUrl(p: PPanel, ds: PDs): String = "${ds.url.trimEnd('/')}/api/v1/query?query=${enc(p.query)}"

    /**
     * This is form encoding, so spaces become "+" and "/" becomes "%2F".
     */
    internal fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /** GET with one "Name: value" header per line of [headers]. */
    internal fun fetch(url: String, headers: String): String {
        val builder = Request.Builder().url(url)
        // Each header line is split at its first colon, so values may contain colons:
        // "Authorization: Bearer a:b" gives the value "Bearer a:b". Lines with no colon, or with
        // nothing before it, are skipped.
        for (line in headers.lines()) {
            val i = line.indexOf(':')
            if (i > 0) builder.header(line.substring(0, i).trim(), line.substring(i + 1).trim())
        }
        // execute blocks the calling thread. use closes the response on both success and failure.
        return http.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw RuntimeException("HTTP ${response.code} from the data source")
            // A missing body reads as an empty string.
            response.body?.string() ?: ""
        }
    }

    /** A header line, then one row per non-blank line. */
    internal fun csvRows(text: String): List<Map<String, Any?>> {
        // Blank lines are dropped everywhere. Without a header and at least one data line, the
        // result has no rows.
        val lines = text.lines().filter { !it.isBlank() }
        if (lines.size < 2) return emptyList()

        // Commas inside double quotes stay in the cell.
        fun split(s: String): List<String> {
            val out = ArrayList<String>()
            var cur = StringBuilder()
            var quoted = false
            for (ch in s) {
                if (ch == '"') quoted = !quoted
                else if (ch == ',' && !quoted) {
                    out.add(cur.toString())
                    cur = StringBuilder()
                } else cur.append(ch)
            }
            out.add(cur.toString())
            return out
        }

        // Header cells are trimmed so that " time" and "time" name the same column.
        val header = split(lines[0]).map { it.trim() }
        return lines.drop(1).map { line ->
            val cells = split(line)
            // Rows with fewer cells get null for the missing columns, and extra cells are ignored.
            // If a header name repeats, associate keeps the later cell.
            header.indices.associate { header[it] to cells.getOrNull(it)?.trim() }
        }
    }

    /** Walks [path] through objects and array indices; null when it leads nowhere. */
    internal fun jpath(root: Any?, path: String): Any? {
        var cur = root
        for (key in path.split(*charArrayOf()).filter { !it.isBlank() }) {
            // Objects are indexed by key and arrays by an in-range non-negative integer. A missing
            // key, a bad index or a scalar along the path returns null at once.
            cur = when (cur) {
                is JSONObject -> if (cur.has(key)) cur.get(key) else return null
                is JSONArray -> key.toIntOrNull()
                    ?.let { i -> if (i >= 0 && i < cur.length()) cur.get(i) else null }
                    ?: return null
                else -> return null
            }
        }
        // When there are no usable keys, the root itself is returned.
        return cur
    }

    /** Rows from a JSON document, after following [path]. */
    internal fun rowsOf(root: Any?, path: String): List<Map<String, Any?>> {
        // A path that leads nowhere gives null, and so no rows.
        val node = if (!path.isBlank()) jpath(root, path) else root
        return when (node) {
            is JSONArray -> (0 until node.length()).map { i ->
                val o = node.get(i)
                // Array elements that are not objects become {"value": element}, so [1,2] gives
                // two rows with values 1 and 2.
                if (o is JSONObject) flat(o) else mapOf("value" to o)
            }
            is JSONObject -> {
                // An object holding any nested object or array becomes one flattened row. A flat
                // object becomes key and value rows instead: {"a":1,"b":2} gives (a, 1) and (b,
                // 2).
                if (node.keys().asSequence().any { node.get(it) is JSONObject || node.get(it) is JSONArray }) {
                    listOf(flat(node))
                } else {
                    // Here values are kept raw, so JSONObject.NULL is not turned into null as it
                    // is in flat.
                    node.keys().asSequence().map { mapOf("key" to it, "value" to node.get(it)) }.toList()
                }
            }
            else -> emptyList()
        }
    }

    // Nested objects up to three levels become dotted keys; arrays are left out.
    private fun flat(
        o: JSONObject,
        prefix: String = "",
        depth: Int = 0,
        out: MutableMap<String, Any?> = LinkedHashMap(),
    ): MutableMap<String, Any?> {
        // All levels write into the same out map, so nested keys land beside the top-level ones,
        // as in {"a":{"b":1}} giving "a.b" = 1.
        for (k in o.keys()) {
            val v = o.get(k)
            // At depth 3 a nested object is no longer expanded. It falls through and is stored
            // whole under its dotted key.
            if (v is JSONObject && depth < 3) {
                flat(v, "$prefix$k.", depth + 1, out)
                continue
            }
            // Arrays are skipped at every level, and JSON null becomes Kotlin null.
            if (v !is JSONArray) out["$prefix$k"] = if (v == JSONObject.NULL) null else v
        }
        return out
    }

    // Any JSON value as dotted keys, limited in depth, array length and size.
    private fun flatAll(
        v: Any?,
        prefix: String = "",
        depth: Int = 0,
        out: MutableMap<String, Any?> = LinkedHashMap(),
    ): MutableMap<String, Any?> {
        // The size is checked on entry, so a leaf can still be added at 600 entries; the result
        // holds at most 601.
        if (out.size > 600) return out
        when (v) {
            is JSONObject -> if (depth < 6) {
                for (k in v.keys()) flatAll(v.get(k), "$prefix$k.", depth + 1, out)
            }
            is JSONArray -> if (depth < 6) {
                // Only the first 20 array elements are read, with the index as a key segment:
                // {"a":[{"x":1}]} gives "a.0.x".
                for (i in 0 until minOf(v.length(), 20)) flatAll(v.get(i), "$prefix$i.", depth + 1, out)
            }
            else -> out[if (prefix.isEmpty()) "value" else prefix.removeSuffix(".")] =
                if (v == JSONObject.NULL) null else v
        }
        return out
    }

    /**
     * Records the dotted path of each non-empty array, then descends only into its first element.
     * Objects extend the path with their keys, and scalars end the walk. For
     * {"data":{"items":[{"tags":["a"]}]}} the result is "data.items" then "data.items.tags". A
     * root array records the empty path.
     */
    private fun walk(acc: ArrayList<String>, v: Any?, path: String, depth: Int) {
        // Past depth 4 nothing more is recorded, which also ends recursion into nested arrays.
        if (depth > 4) return
        when (v) {
            is JSONArray -> { if (v.length() > 0) acc.add(path); if (v.length() > 0) walk(acc, v.get(0), path, depth + 1) }
            is JSONObject -> for (k in v.keys()) {
                val child = v.get(k)
                if (child is JSONArray || child is JSONObject) walk(acc, child, if (path.isEmpty()) k else "$path.$k", depth + 1)
            }
            else -> {}
        }
    }

    /** One stream's last values and log lines, as labeled text. */
    private fun describeStream(n: String): String {
        // Shows the last 8 values to 2 decimals, then the last 5 log lines, each on its own
        // indented line.
        val pts = PlotStreams.points(n).takeLast(8).joinToString(", ") { "%.2f".format(it.second) }
        val logs = PlotStreams.logs(n).takeLast(5).joinToString("") { "\n  ${it.level} ${it.msg}" }
        return "$n: $pts$logs"
    }

    // ─── market and Prometheus sources ──────────────────────────────

    /**
     * "Market:SYMBOL:interval" candles as rows of time, open, high, low, close and volume; the
     * server indicators after a bar ("|macd:12,rsi:14") are lines beside them, alone when Y is empty.
     */
    private suspend fun marketData(p: PPanel, rangeMs: Long): PData {
        // "Binance:BTCUSDT:1h|rsi:14" splits into market Binance, symbol BTCUSDT and interval 1h.
        // A missing symbol becomes "" and a missing interval "1d".
        val parts = p.query.substringBefore('|').split(':').map { it.trim() }
        val interval = parts.getOrElse(2) { "1d" }
        // Markets.candlesFor decides how many candles are loaded for this range and interval.
        val candles = Markets.load(parts[0], parts.getOrElse(1) { "" }, interval, Markets.candlesFor(rangeMs, interval)).candles
        // Each comma-separated indicator is a name followed by colon-separated arguments; "rsi:14"
        // gives Inst(PREFIX + "rsi", [14.0]). Arguments that are not numbers are dropped.
        val insts = names(p.query.substringAfter('|', "")).map { it.split(':') }
            .map { Inst(ServerIndicators.PREFIX + it[0], it.drop(1).mapNotNull { v -> v.toDoubleOrNull() }) }
        // catalog is called before any compute whenever indicators were asked for, and its result
        // is not used here.
        if (insts.isNotEmpty()) ServerIndicators.catalog()
        // A null compute result adds no lines. NaN values, such as warm-up bars, are dropped, and
        // each kept value takes its x from the candle at the same index.
        val lines = insts.flatMap { ServerIndicators.compute(it, candles, 0)?.lines.orEmpty() }.map { l ->
            val at = l.v.indices.filter { !l.v[it].isNaN() }
            PLine(l.name, DoubleArray(at.size) { ts(candles[at[it]].t) }, DoubleArray(at.size) { l.v[at[it]] })
        }
        // With a blank Y and at least one indicator line, only the indicators are plotted and the
        // candles are not shaped.
        if (p.y.isBlank() && lines.isNotEmpty()) return PSeries(lines, timed = true)
        val rows = candles.map { mapOf("time" to it.t, "open" to it.o, "high" to it.h, "low" to it.l, "close" to it.c, "volume" to it.v) }
        val data = toData(rows, p)
        // Indicator lines are appended only when the candles shape into a series; a table or logs
        // result drops them.
        return if (data is PSeries) PSeries(data.lines + lines, data.timed) else data
    }

    /** A Prometheus instant vector as rows, one per series, its value under the series' name. */
    private fun promRows(text: String): List<Map<String, Any?>> {
        // A body without data.result throws, and that failure reaches the caller of run.
        val result = JSONObject(text).getJSONObject("data").getJSONArray("result")
        return (0 until result.length()).map { i ->
            val series = result.getJSONObject(i)
            val metric = series.getJSONObject("metric")
            // value is [time, value]. The time is in seconds, which ts scales to millis, and the
            // value string is parsed by num.
            val value = series.getJSONArray("value")
            // Labels are sorted and __name__ is left out, so up with job=api and instance=x is
            // named up{instance="x",job="api"}.
            val labels = metric.keys().asSequence().filter { it != "__name__" }.sorted().joinToString(",") { "$it=\"${metric.get(it)}\"" }
            val name = metric.optString("__name__") + if (labels.isEmpty()) "" else "{$labels}"
            // Each series gets its own column, so toData draws one line per series.
            mapOf("time" to value.get(0), name to value.get(1))
        }
    }

    // ─── stream source ────────────────────────────────────────────────

    /** "a, b" -> ["a", "b"]. */
    internal fun names(q: String): List<String> =
        q.split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * A stream window as one line per field of its points, or a single
     * value line when the points have no fields. Values that are not
     * numbers are skipped and lines left without points are dropped.
     */
    private fun linesOfStream(label: String, r: JsonElement, multi: Boolean): List<PLine> {
        // Field names are gathered from all points in first-seen order. If no point has fields, a
        // single "value" line is built instead.
        val pts = r.arr("points")
        val fieldNames = pts.flatMap {
            ((it as? JsonObject)?.get("fields") as? JsonObject)?.keys ?: emptySet()
        }.distinct()
        // Points whose x or y does not parse as a number are skipped.
        return fieldNames.ifEmpty { listOf("value") }.mapNotNull { field ->
            val pairs = pts.mapNotNull { p ->
                val x = p.str("")?.toDoubleOrNull() ?: return@mapNotNull null
                val y = if (fieldNames.isEmpty()) p.str("")?.toDoubleOrNull()
                else {
                    val fields = (p as? JsonObject)?.get("fields") as? JsonObject
                    (fields?.get(field) as? JsonPrimitive)?.content?.toDoubleOrNull()
                }
                y?.let { x to it }
            }
            // A field with no usable points yields no line.
            if (pairs.isEmpty()) null else PLine(
                when {
                    // The "value" line takes the stream label. With several streams, each field is
                    // prefixed by its stream, as in "cpu.load", so names stay apart. A single
                    // stream uses the bare field name.
                    field == "value" -> label
                    multi -> "$label.$field"
                    else -> field
                },
                DoubleArray(pairs.size) { pairs[it].first },
                DoubleArray(pairs.size) { pairs[it].second },
            )
        }
    }

    /**
     * The window is sent in seconds (3_600_000 ms becomes window=3600), with at most 1000 points
     * and mean aggregation.
     */
    private suspend fun streamJson(name: String, rangeMs: Long): JsonElement =
        ApiClient.request(
            MarketsEnv.api,
            "/actions/streams/${enc(name)}?window=${rangeMs / 1000}&limit=1000&maxPoints=1000&agg=mean",
        )

    internal suspend fun streamData(p: PPanel, rangeMs: Long): PData {
        val names = names(p.query)
        // An empty query is reported before any request is made.
        if (names.isEmpty()) return PErr("Enter a stream name, or tap Detect fields to see your streams.")
        // Logs from all named streams are merged and sorted oldest first. A time that is missing
        // or not numeric becomes 0 and sorts first, a missing level becomes "info", and msg falls
        // back to text and then to "".
        return if (p.type == "logs") {
            val logs = names.flatMap { name ->
                streamJson(name, rangeMs).arr("logs").map { entry ->
                    PLog(
                        t = entry.str("")?.toDoubleOrNull()?.toLong() ?: 0L,
                        level = entry.str("level")?.lowercase() ?: "info",
                        msg = entry.str("msg") ?: entry.str("text") ?: "",
                    )
                }
            }.sortedBy { it.t }
            if (logs.isEmpty()) PErr("No log lines for ${names.joinToString(", ")} in this time range.")
            else PLogs(logs)
        } else {
            // Every named stream adds its lines to one plot; a failing
            // ".live" stream adds none instead of failing the panel.
            val lines = names.flatMap { name ->
                try {
                    // Field lines are prefixed with the stream name only when more than one stream
                    // is named.
                    linesOfStream(name, streamJson(name, rangeMs), names.size > 1)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    // Failures of other streams propagate and fail the whole panel.
                    if (name.endsWith(".live")) emptyList() else throw e
                }
            }
            if (lines.isEmpty()) PErr("No points yet in ${names.joinToString(", ")} for this time range.")
            else PSeries(lines, timed = true)
        }
    }

    // ─── local source ─────────────────────────────────────────────────

    /** On-device streams since [since], one line per (stream, label) pair. */
    internal fun seriesFromStreams(names: List<Pair<String, String>>, since: Long): PData {
        // Only points at or after since are kept. A stream with none left adds no line, and if
        // every stream is empty the result is an error.
        val lines = ArrayList<PLine>()
        for ((stream, label) in names) {
            val pts = PlotStreams.points(stream).filter { it.first >= since }
            val line = if (pts.isEmpty()) null else PLine(
                label,
                pts.map { it.first.toDouble() }.toDoubleArray(),
                pts.map { it.second }.toDoubleArray(),
            )
            if (line != null) lines.add(line)
        }
        return if (lines.isEmpty()) PErr("No points yet. Data appears as it is pushed or sampled.")
        else PSeries(lines, true)
    }

    // ─── text panels ──────────────────────────────────────────────────

    /** The newest values of a source, filled into the panel's template. */
    internal suspend fun textData(p: PPanel, ds: PDs, rangeMs: Long): PData {
        // Collects a name-to-value map that render fills into the template.
        val map: Map<String, Any?> = when (ds.type) {
            "local" -> names(p.query).associateWith { PlotStreams.points(it).lastOrNull()?.second }
            "http" -> {
                // Only the first element of an array is used, and it is flattened to dotted keys.
                var v: Any? = JSONTokener(fetch(httpUrl(p, ds), ds.headers)).nextValue()
                if (!p.path.isBlank()) v = jpath(v, p.path)
                if (v is JSONArray) v = if (v.length() > 0) v.get(0) else null
                flatAll(v)
            }
            "stream" -> {
                // Only the first named stream is read.
                val name = names(p.query).firstOrNull() ?: return PErr("Enter a stream name.")
                val r = streamJson(name, rangeMs)
                val out = LinkedHashMap<String, Any?>()
                val point = r.arr("points").lastOrNull() as? JsonObject
                if (point != null) {
                    point[""]?.let { out[""] = (it as? JsonPrimitive)?.content }
                    point[""]?.let { out[""] = (it as? JsonPrimitive)?.content?.toDoubleOrNull() }
                    // Field values become Doubles when they parse as numbers and otherwise stay as
                    // text.
                    val fields = point["fields"] as? JsonObject
                    if (fields != null) {
                        for ((key, value) in fields) {
                            out[key] = (value as? JsonPrimitive)?.content?.let { it.toDoubleOrNull() ?: it }
                        }
                    }
                }
                // The last log line adds msg and level keys, which overwrite fields of the same
                // name.
                r.arr("logs").lastOrNull()?.let {
                    out["msg"] = it.str("msg")
                    out["level"] = it.str("level")
                }
                out
            }
            else -> {
                // Other sources are run as a timeseries over the trimmed range. Each line gives
                // its last non-NaN y, or null when every value is NaN.
                val lines = (run(p.copy(type = "timeseries"), ds, rangeMs) as? PSeries)?.lines
                    ?: return PErr("This source has no values to show as text.")
                lines.associate { line -> line.name to line.ys.lastOrNull { !it.isNaN() } }
            }
        }
        return PText(render(p.tpl, map))
    }

    // A blank template lists the first values; otherwise each placeholder is
    // replaced by its value, with an optional count of decimals.
    private fun render(tpl: String, m: Map<String, Any?>): String {
        // A blank template lists at most 14 entries as "key: value", and null values print as
        // "null".
        if (tpl.isBlank()) return m.entries.take(14).joinToString("\n") { "${it.key}: ${it.value}" }
        return Regex("").replace(tpl) { match ->
            val parts = match.groupValues[1].trim().split(*charArrayOf())
            // A missing or null value renders as "?".
            val v = m[parts[0].trim()] ?: return@replace "?"
            // A second part formats numeric values with that many decimals, using 2 when it is not
            // an integer.
            if (parts.size > 1 && !num(v).isNaN()) {
                val digits = parts[1].trim().toIntOrNull() ?: 2
                return@replace String.format("%." + digits + "", num(v))
            }
            // Whole doubles print without ".0" (42.0 gives "42"); the 1e15 bound keeps toLong
            // exact.
            if (v is Double && v == floor(v) && abs(v) < 1e15) return@replace v.toLong().toString()
            v.toString()
        }
    }

    // ─── rows ─────────────────────────────────────────────────────────

    /** Shapes rows into a table, log lines or series, by panel type. */
    internal fun toData(rows: List<Map<String, Any?>>, p: PPanel): PData {
        // An empty result is an error for every panel type.
        if (rows.isEmpty()) return PErr("The query returned no rows.")
        // Columns are the union of all rows' keys in first-seen order, so rows with differing keys
        // share one header.
        val cols = rows.flatMap { it.keys }.distinct()
        return when (p.type) {
            "table", "" -> PTable(cols, rows.take(500).map { r -> cols.map { r[it]?.toString().orEmpty() } })
            "logs" -> {
                // An explicit X wins; otherwise the first column with a common time name is used.
                val xCol = p.x.ifBlank {
                    cols.firstOrNull { it.lowercase() in setOf("time", "timestamp", "", "", "date", "@timestamp") }
                }
                val levelCol = cols.firstOrNull { it.lowercase() in setOf("level", "severity", "") }
                // The message column is an explicit Y, then the first common message name, then
                // the last column.
                val msgCol = p.y.ifBlank {
                    cols.firstOrNull { it.lowercase() in setOf("message", "msg", "log", "text", "line") }
                        ?: cols.last()
                }
                // Times that fail to parse become 0, and a missing level becomes "info".
                PLogs(rows.map { r ->
                    PLog(
                        t = xCol?.let { ts(r[it]) }?.takeIf { !it.isNaN() }?.toLong() ?: 0L,
                        level = levelCol?.let { r[it]?.toString() }?.lowercase() ?: "info",
                        msg = r[msgCol]?.toString() ?: "",
                    )
                })
            }
            else -> {
                // X is time when the first rows all parse as dates; otherwise
                // the row index, with a non-numeric column as point labels.
                val xCol = p.x.ifBlank {
                    // Only a column whose first 5 rows all parse as times and whose name is a
                    // common time name is taken as X automatically.
                    cols.firstOrNull { c ->
                        rows.take(5).all { !ts(it[c]).isNaN() } &&
                            c.lowercase() in setOf("time", "timestamp", "", "", "date", "@timestamp", "")
                    }
                }
                // Y fields come from a comma list, so "open, close" plots two lines.
                val wanted = p.y.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                val ys = wanted.ifEmpty {
                    // Without explicit Y fields, any column other than X with a number in its
                    // first 10 rows is plotted.
                    cols.filter { c ->
                        c != xCol && rows.take(10).any { !num(it[c]).isNaN() }
                    }
                }
                // A given X counts as time only if its first 5 rows parse, so a non-time X falls
                // back to row indexes.
                val timed = xCol != null && rows.take(5).all { !ts(it[xCol]).isNaN() }
                // Untimed plots take labels from an explicit X that exists, or from the first
                // non-Y column whose first 5 rows are neither numbers nor times.
                val labelCol = if (timed) null else p.x.ifBlank { "" }.takeIf { it.isNotEmpty() && it in cols }
                    ?: cols.firstOrNull { c -> c !in ys && rows.take(5).all { num(it[c]).isNaN() && ts(it[c]).isNaN() } }
                val lines = ys.map { y ->
                    val valid = rows.indices.filter { !num(rows[it][y]).isNaN() }
                    // Sorting happens only for timed lines, which never carry labels, so labels
                    // stay aligned with their rows.
                    val pairs = valid.map { i ->
                        (if (timed) ts(rows[i][xCol!!]) else i.toDouble()) to num(rows[i][y])
                    }.let { if (timed) it.sortedBy { c -> c.first } else it }
                    PLine(
                        y,
                        DoubleArray(pairs.size) { pairs[it].first },
                        DoubleArray(pairs.size) { pairs[it].second },
                        labelCol?.let { c -> valid.map { rows[it][c]?.toString().orEmpty() } },
                    )
                }.filter { it.ys.isNotEmpty() }
                // Lines left with no values are dropped, and if none remain the panel asks for Y
                // fields.
                if (lines.isEmpty()) PErr("No numeric fields found. Set the Y fields.")
                else PSeries(lines, timed)
            }
        }
    }

    // ─── shared ───────────────────────────────────────────────────────

    /** Numbers, booleans as 1/0, and numeric strings (a trailing % allowed); NaN otherwise. */
    fun num(o: Any?): Double = when (o) {
        is Number -> o.toDouble()
        is Boolean -> if (o) 1.0 else 0.0
        is String -> o.trim().removeSuffix("%").toDoubleOrNull() ?: Double.NaN
        else -> Double.NaN
    }

    /** Seconds, millis, ISO or "YYYY-MM-DD HH:MM:SS" -> epoch millis (or NaN). */
    fun ts(v: Any?): Double {
        // Numeric strings go through num first, so "1700000000" is read as seconds.
        val d = num(v)
        // Values above 1e11 are taken as millis and values above 1e8 as seconds, so 1.7e9 becomes
        // 1.7e12. Numbers of 1e8 or less, like small counters, are not times.
        if (!d.isNaN()) return when {
            d > 1e11 -> d            // millis
            d > 1e8 -> d * 1000.0    // seconds
            else -> Double.NaN
        }
        // Values that are neither numbers nor strings give NaN.
        val s = v as? String ?: return Double.NaN
        // Parsers are tried in turn: offset date-time, then instant, then a local date-time in the
        // system zone with the space swapped for "T". A date without a time fails all three and
        // gives NaN.
        return runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli().toDouble() }
            .recoverCatching { Instant.parse(s).toEpochMilli().toDouble() }
            .recoverCatching {
                LocalDateTime.parse(s.replace(' ', 'T'))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli().toDouble()
            }
            .getOrNull() ?: Double.NaN
    }
}
