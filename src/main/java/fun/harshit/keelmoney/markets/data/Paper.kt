/*
 * Loads paper-trading strategies from the server into one shared state flow, caches per-strategy
 * details and charts for FRESH_MS, and switches to PaperMock sample data when the list route
 * answers 404 or 501 or the paper_mock preference is "1". refresh, fail, setMock and reset are the
 * only writers of state. Outside sample mode, control, remove, confirmLive and kill drop the
 * affected cache entries and then call refresh(true), so the list follows the server. Go-live
 * calls pass through liveCall and keep per-strategy tokens in an encrypted preference file that is
 * read and written on the IO dispatcher. Lenient parsers accept several alternative key names per
 * field, and the analytics and text helpers build metrics and tool-ready summaries from the parsed
 * PaperStrategy values.
 */
package `fun`.harshit.keelmoney.markets.data

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.handover.Handover
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import sync.ApiException
import sync.SyncException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Paper-trading strategies from the server's /actions/paper/strategies routes. When the
 * server has no such routes (404/501) the state switches to sample data from [PaperMock].
 */
object Paper {

    /**
     * Snapshot published through state. loaded marks a finished fetch attempt, whether it worked
     * or failed. at is that attempt's epoch-ms, which refresh compares with FRESH_MS. mock marks
     * sample data. busy is true only while a server fetch is running.
     */
    data class State(
        val items: List<PaperStrategy> = emptyList(),
        val loaded: Boolean = false,
        val mock: Boolean = false,
        val error: String? = null,
        val at: Long = 0,
        val offline: Boolean = false,
        val busy: Boolean = false,
    )

    /**
     * One freshness window in milliseconds for the list (via State.at), the detail cache and the
     * chart cache; e.g. a list loaded 15 000 ms ago is reused, and one loaded 25 000 ms ago is
     * fetched again.
     */
    const val FRESH_MS = 20_000L

    /**
     * Every change assigns a whole new State value rather than mutating fields in place.
     */
    val state = MutableStateFlow(State())

    /**
     * Held only by refresh, so that two concurrent callers do not both fetch the list.
     */
    private val lock = Mutex()
    /**
     * Detail cache keyed by strategy id, pairing the fetch time in epoch-ms with the parsed
     * strategy; setMock and reset empty it, and mutating calls remove single ids.
     */
    private val details = HashMap<String, Pair<Long, PaperStrategy>>()
    /**
     * Chart cache keyed by "id|symbol|interval" with the same time pairing; control empties all of
     * it, not only the entries for one id.
     */
    private val charts = HashMap<String, Pair<Long, PaperChart>>()

    /** Own short-timeout client. */
    private val http: OkHttpClient by lazy {
        // Used only by remove, which sends its DELETE here rather than through MarketsEnv.api: 10
        // s to connect, 30 s to read.
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    // ── Encrypted token vault (Android Keystore-backed AES256-GCM) ──────────────
    /** Per-strategy go-live tokens. Only ever touched from Dispatchers.IO. */
    private val vault by lazy {
        // The first access builds the master key and opens the file, which is why every read and
        // write of the vault below runs inside withContext(Dispatchers.IO).
        EncryptedSharedPreferences.create(
            MarketsEnv.app, "paper_live_tokens",
            MasterKey.Builder(MarketsEnv.app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /** The first of [keys] that is present and not JSON null. */
    private fun JsonObject.any(vararg keys: String): JsonElement? {
        // Keys are tried in the order given, so the first listed name wins; e.g. any("id",
        // "strategyId") on {"id": null, "strategyId": "a"} returns the "a" element.
        for (k in keys) {
            val v = this[k]
            if (v != null && v !is JsonNull) return v
        }
        return null
    }

    /**
     * Returns the text of any non-null primitive, so numbers and booleans come back as strings;
     * arrays and objects give null.
     */
    private fun JsonElement?.ss(): String? = (this as? JsonPrimitive)?.let { if (it is JsonNull) null else it.content }
    private fun JsonObject.s(vararg keys: String): String? = any(*keys).ss()
    /**
     * Parses the primitive's text, so both 12.5 and "12.5" read as 12.5; NaN and infinities become
     * null, so later arithmetic only sees finite values.
     */
    private fun JsonElement?.dd(): Double? = (this as? JsonPrimitive)
        ?.let { if (it is JsonNull) null else it.content.toDoubleOrNull() }?.takeIf { it.isFinite() }

    private fun JsonObject.d(vararg keys: String): Double? = any(*keys).dd()
    /** Epoch-ms from a number (seconds if < 1e11) or an ISO date string. */
    private fun JsonElement?.ms(): Long? {
        val p = this as? JsonPrimitive ?: return null
        if (p is JsonNull) return null
        p.content.toDoubleOrNull()?.let { n ->
            if (!n.isFinite()) return null
            // Values below 1e11 count as seconds: 1700000000 becomes 1700000000000 ms, while
            // 1700000000000 is already above the threshold and is kept as ms.
            return (if (abs(n) < 1e11) n * 1000.0 else n).toLong()
        }
        // Non-numeric text is parsed first as an Instant and then as an OffsetDateTime; if both
        // parses fail the result is null.
        return runCatching { Instant.parse(p.content).toEpochMilli() }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(p.content).toInstant().toEpochMilli() }.getOrNull()
    }

    // ── display helpers ─────────────────────────────────────────────────────────

    private fun money(v: Double): String = if (abs(v) >= 1000) "%,.0f".format(v) else "%.2f".format(v)
    /**
     * Always signed with one decimal, e.g. 3.14 → "+3.1%" and -0.05 → "-0.1%".
     */
    private fun pct(v: Double): String = "%+.1f%%".format(v)
    /**
     * The sign is added separately, so money formats only the magnitude: whole numbers with
     * grouping from 1000 up, two decimals below; e.g. -12.3 → "-12.30".
     */
    private fun signed(v: Double): String = (if (v >= 0) "+" else "-") + money(abs(v))

    // ── refresh ─────────────────────────────────────────────────────────────────

    /** "1" forces the mock, "0" disables the mock fallback, unset/other = auto. */
    private fun pref() = MarketsEnv.kvGet("paper_mock")?.trim()

    /**
     * Skips the network while the last load is still fresh, unless force is set. Otherwise it
     * loads under the lock and publishes one of three results: the fetched list, sample data, or
     * the outcome of fail.
     */
    suspend fun refresh(force: Boolean = false) {
        // A state carrying an error is never fresh, so the next call retries. fail sets an error
        // only when there are no items; after a failure with cached items the state counts as
        // fresh for FRESH_MS.
        fun fresh(s: State) =
            !force && s.loaded && s.error == null && System.currentTimeMillis() - s.at < FRESH_MS

        // Fast path without the lock for the common fresh case.
        if (fresh(state.value)) return
        lock.withLock {
            // Checked again after locking: a caller that waited while another one loaded sees the
            // new state here and returns.
            if (fresh(state.value)) return
            val pref = pref()
            // A "1" preference forces sample data without any request, and busy is never set.
            if (pref == "1") return setMock()
            state.value = state.value.copy(busy = true)
            try {
                val el = MarketsEnv.api.get("/actions/paper/strategies")
                val items = withContext(Dispatchers.Default) { parseList(el) }
                // Arguments in order are items, loaded, mock, error, at, offline and busy; offline
                // is read from the API client after the call.
                state.value = State(items, true, false, null, System.currentTimeMillis(), MarketsEnv.api.offline, false)
                // The parsed list goes to MarketsIngest only after the new state is published.
                MarketsIngest.paper(items)
            } catch (e: ApiException) {
                // A missing route (404 or 501) switches to sample data unless the preference is
                // "0"; any other API error goes to fail.
                if ((e.code == 404 || e.code == 501) && pref != "0") setMock() else fail(e.message ?: "Could not load the strategies")
            } catch (e: CancellationException) {
                // busy has to wind down before the cancellation propagates.
                state.value = state.value.copy(busy = false)
                throw e
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                fail(e.message ?: "Could not load the strategies")
            }
        }
    }

    /**
     * Keeps items that were already loaded. With items, error stays null and offline turns true,
     * so the old list shows as stale; with no items, the message becomes the error. loaded, at and
     * busy are updated in both cases.
     */
    private fun fail(msg: String) {
        val cur = state.value
        state.value = cur.copy(
            loaded = true, error = if (cur.items.isEmpty()) msg else null,
            at = System.currentTimeMillis(), offline = cur.items.isNotEmpty(), busy = false,
        )
    }

    /**
     * Empties both caches and replaces the whole state, so error, offline and busy return to their
     * defaults.
     */
    private suspend fun setMock() {
        details.clear(); charts.clear()
        val items = withContext(Dispatchers.Default) { PaperMock.listBuilt() }
        state.value = State(items, true, mock = true, at = System.currentTimeMillis())
    }

    /**
     * In sample mode the answer comes from PaperMock. Otherwise a cached detail younger than
     * FRESH_MS is returned unless force is set, and each fetched detail is cached. A non-object
     * answer becomes a 502 ApiException.
     */
    suspend fun detail(id: String, force: Boolean = false): PaperStrategy {
        if (state.value.mock) return PaperMock.get(id) ?: throw ApiException("Strategy not found", 404)
        details[id]?.let { (t, s) -> if (!force && System.currentTimeMillis() - t < FRESH_MS) return s }
        val el = MarketsEnv.api.get("/actions/paper/strategies/" + enc(id))
        val s = withContext(Dispatchers.Default) { (el as? JsonObject)?.let { parseStrategy(it, true) } }
            ?: throw ApiException("The server sent no strategy", 502)
        details[id] = System.currentTimeMillis() to s
        return s
    }

    /**
     * Searches only the published list, not the detail cache.
     */
    fun byId(id: String?): PaperStrategy? = state.value.items.firstOrNull { it.id == id }

    /** The mock's version in sample mode, else the cached server detail. */
    fun cachedDetail(id: String): PaperStrategy? =
        if (state.value.mock) PaperMock.get(id) else details[id]?.second

    /** Resolves a tool argument to a strategy: by id, then by name, then by a name fragment. */
    suspend fun find(ref: String): PaperStrategy? {
        // May load the list from the network first, unless the cached list is still fresh.
        refresh()
        val items = state.value.items
        // Tried in order: exact id, exact name, then a case-insensitive substring of the name;
        // e.g. "mom" finds a strategy named "Momentum v2" if no id or name equals "mom". Within
        // each step the first item in list order wins.
        return items.firstOrNull { it.id == ref }
            ?: items.firstOrNull { it.name == ref }
            ?: items.firstOrNull { it.name.contains(ref, true) }
    }

    // ── control ────────────────────────────────────────────────────────────────

    /** Runs stop, start or reset on a strategy. */
    suspend fun control(id: String, action: String, capital: Double? = null) {
        // Any other action throws IllegalArgumentException before anything is sent.
        require(action in setOf("stop", "start", "reset"))
        // In sample mode the mock applies the change and the list is rebuilt from it.
        if (state.value.mock) {
            PaperMock.control(id, action, capital)
            setMock(); return
        }
        // The action becomes the last path segment; capital is sent only when given, otherwise the
        // body is an empty object.
        MarketsEnv.api.post(
            "/actions/paper/strategies/" + enc(id) + "/" + action,
            buildJsonObject { if (capital != null) put("capital", capital) },
        )
        // Drops this id's detail and every cached chart, then forces a reload.
        details.remove(id); charts.clear(); refresh(true)
    }

    /**
     * The stored token and cached detail are cleared only after a successful delete; a missing
     * tracker token or a non-2xx status throws SyncException first and leaves both in place.
     */
    suspend fun remove(id: String) {
        if (state.value.mock) {
            PaperMock.remove(id)
            setMock(); return
        }
        withContext(Dispatchers.IO) {
            // Without a tracker token no request is made.
            val tok = MarketsEnv.token ?: throw SyncException("Add your tracker token in Settings.", 0)
            val req = Request.Builder()
                .url(MarketsEnv.onServer("https://api.example/actions/paper/strategies/${enc(id)}"))
                .header("Authorization", "Bearer $tok").delete().build()
            // use closes the response; any non-2xx status throws with that status code.
            http.newCall(req).execute().use { r ->
                if (!r.isSuccessful) throw SyncException("Server error ${r.code}", r.code)
            }
        }
        // The go-live token is dropped along with the strategy, once the server has deleted it.
        clearToken(id)
        details.remove(id); refresh(true)
    }

    /**
     * Returns to an empty, unloaded state, so the next refresh always fetches; the token vault is
     * left as it is.
     */
    fun reset() {
        details.clear(); charts.clear()
        state.value = State()
    }

    // ── go-live handover (token-gated control) ─────────────────────────────────
    // All go through [liveCall], which turns a 404/501 into [PaperNotReady].

    private suspend fun liveCall(path: String, body: JsonObject): JsonElement = try {
        // In sample mode every go-live call fails with PaperNotReady and no request is sent.
        if (state.value.mock) throw PaperNotReady() else
            MarketsEnv.api.post(path, body)
    } catch (e: ApiException) {
        // Other API errors are rethrown unchanged.
        if (e.code == 404 || e.code == 501) throw PaperNotReady() else throw e
    }

    /** Start a go-live. Returns the code's expiry as epoch-ms when the
     *  server supplied one (0 = unknown). */
    suspend fun goLive(id: String): Long {
        // The kill switch is checked before any request; 423 is the code carried by the thrown
        // error.
        if (Handover.liveBlocked) throw ApiException("Live trading is switched off in this app (kill switch).", 423)
        val el = liveCall("/actions/paper/strategies/" + enc(id) + "/go-live", JsonObject(emptyMap()))
        val obj = el as? JsonObject
        // Any state other than the pending ACK ({state:"pending_otp"}) is not a sent code.
        if (obj?.s("state")?.let { it != "pending_otp" } == true)
            // Sent only when the answer is an object whose state field is present and differs from
            // "pending_otp".
            throw ApiException("The server did not start the live check", 409)
        // A missing or non-object answer, or one without a state field, is accepted. The expiry is
        // read with ms, so seconds, milliseconds or ISO text all work; when it is missing the
        // result is 0.
        return obj?.any("expiresAt").ms() ?: 0L
    }

    /** Confirm go-live with the code. On a valid confirm the engine returns a token;
     *  it is stored in the encrypted vault and returned. */
    suspend fun confirmLive(id: String, otp: String): String {
        // Same kill-switch check as goLive, made before the code is sent.
        if (Handover.liveBlocked) throw ApiException("Live trading is switched off in this app (kill switch).", 423)
        val el = liveCall(
            "/actions/paper/strategies/" + enc(id) + "/go-live/confirm",
            buildJsonObject { put("otp", otp) },
        )
        // A null or non-object answer, or one without a token, counts as a rejected code.
        val token = (el as? JsonObject)?.s("token")
            ?: throw ApiException("The code was not accepted", 403)
        // Stored under tok_<id>, replacing any earlier token. The vault is touched only on IO.
        withContext(Dispatchers.IO) { vault.edit().putString("tok_$id", token).apply() }
        // Runs only after the token is stored: drops the cached detail and forces a list reload.
        details.remove(id); refresh(true)
        return token
    }

    /**
     * The stored go-live token for a strategy, or null if it isn't live-enabled. Missing, blank
     * or unreadable tokens all come back as null.
     */
    suspend fun storedToken(id: String): String? =
        withContext(Dispatchers.IO) { runCatching { vault.getString("tok_$id", null)?.ifBlank { null } }.getOrNull() }

    /**
     * Failures are kept in the Result instead of being thrown; both callers ignore it, so an
     * unwritable vault does not stop remove or kill.
     */
    private suspend fun clearToken(id: String): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching { vault.edit().remove("tok_$id").apply() } }

    /** Kill the strategy with its go-live token, then clear the stored token. */
    suspend fun kill(id: String, token: String, closePositions: Boolean) {
        // Sends the token and closePositions in the body; if liveCall throws, the stored token is
        // kept.
        liveCall("/actions/paper/strategies/" + enc(id) + "/kill", buildJsonObject {
            put("token", token); put("closePositions", closePositions)
        })
        // Cleared only after the kill call returned without an exception.
        clearToken(id)
        details.remove(id); refresh(true)
    }

    // ── charts ──────────────────────────────────────────────────────────────────

    /**
     * Candles for [symbol] over the strategy's trading window plus its trades on that symbol.
     * Primary: the server's {id}/chart route. If that fails with an API error, public-market
     * candles from the strategy's exchange are used instead (not for 401/403).
     */
    suspend fun chart(
        s: PaperStrategy, symbol: String, interval: String, force: Boolean = false,
    ): PaperChart {
        // Sample mode bypasses both the cache and the server.
        if (state.value.mock) return PaperMock.chart(s.id, symbol)
        // force skips a fresh cached entry, but the new result is cached again at the end.
        val key = "${s.id}|$symbol|$interval"
        charts[key]?.let { (t, c) ->
            if (!force && System.currentTimeMillis() - t < FRESH_MS) return c
        }
        val ims = Markets.intervalMs(interval)
        val mine = s.trades.filter { it.symbol == symbol }
        // The window starts at the earliest trade on this symbol, else at a positive strategy
        // start, else seven days ago.
        val first = mine.minOfOrNull { it.tEntry } ?: s.startedAt.takeIf { it > 0 }
            ?: (System.currentTimeMillis() - 7 * 86_400_000L)
        // Adds sixty candles of lead-in, floored at 0; e.g. if ims is 3 600 000, from lies 216 000
        // 000 ms before that start.
        val from = (first - 60 * ims).coerceAtLeast(0L)
        val until = System.currentTimeMillis()
        // Trades on this symbol plus the ones without a symbol.
        val symbolTrades = s.trades
            .filter { it.symbol == symbol || it.symbol.isBlank() }
        val out = try {
            val el = MarketsEnv.api.get(
                "/actions/paper/strategies/" + enc(s.id) + "/chart?symbol=" + enc(symbol) +
                    "&interval=" + enc(interval) + "&from=" + from + "&to=" + until,
            )
            withContext(Dispatchers.Default) {
                val o = el as? JsonObject
                // Candles may come as a bare array or under "candles" in an object.
                val candles = parseCandles(((o?.get("candles") ?: el) as? JsonArray).orEmpty())
                // An empty candle set throws SyncException, not ApiException, so it does not reach
                // the exchange fallback below.
                if (candles.isEmpty()) throw SyncException(el.str("error") ?: "No candles for $symbol", 404)
                // Server trades, else markers, are used only when they parse to at least one
                // trade; otherwise local trades, including those without a symbol, are used.
                val markers = parseMarkers(el.arr("trades").ifEmpty { el.arr("markers") }, symbol)
                PaperChart(candles, markers.ifEmpty { symbolTrades }, el.str("note"))
            }
        } catch (e: ApiException) {
            // The source comes from the exchange name, with perp/future checked first:
            // "binance-futures" → Binance Perp, "Binance" → Binance, anything else has no
            // fallback.
            val src = when {
                s.exchange.contains("perp", true) || s.exchange.contains("future", true) -> "Binance Perp"
                s.exchange.contains("binance", true) -> "Binance"
                else -> null
            }
            // Auth failures, and exchanges without a fallback source, rethrow the original error.
            if (src == null || e.code in setOf(401, 403)) throw e
            // Enough candles to cover the window plus 10, kept within 300..1500; e.g. a first
            // trade seven days ago at 1h gives 168 + 60 + 10 = 238, raised to 300.
            val needed = ((until - from) / ims + 10).coerceIn(300L, 1500L).toInt()
            val md = Markets.load(src, symbol, interval, needed)
            // Keeps the candles inside the window; if none are inside, all loaded candles are
            // used.
            val cs = md.candles.filter { it.t >= from }.ifEmpty { md.candles }
            PaperChart(cs, symbolTrades, "Candles from $src (the server has no chart route yet)")
        }
        // Fallback results are cached the same way as server results.
        charts[key] = System.currentTimeMillis() to out
        return out
    }

    // ── analytics ──────────────────────────────────────────────────────────────

    /** The strategy's legs, else one leg per symbol with the side from the net long/short count. */
    fun legsOf(s: PaperStrategy): List<PaperLeg> {
        // Legs sent by the server are returned unchanged.
        if (s.legs.isNotEmpty()) return s.legs
        // Symbols from the symbol list, positions and trades, with blanks removed and first-seen
        // order kept.
        val syms = (s.symbols + s.positions.map { it.symbol } + s.trades.map { it.symbol })
            .filter { it.isNotBlank() }.distinct()
        // Net count is long trades minus short trades plus long positions minus short positions;
        // zero counts as long. E.g. 2 long and 3 short trades with no positions give -1 → "short".
        // The weight is 1.0 for each derived leg.
        return syms.map { sym ->
            val longs = s.trades.count { it.symbol == sym && it.isLong } -
                s.trades.count { it.symbol == sym && !it.isLong } +
                s.positions.count { it.symbol == sym && it.isLong } -
                s.positions.count { it.symbol == sym && !it.isLong }
            PaperLeg(sym, if (longs < 0) "short" else "long", 1.0)
        }
    }

    /** Book delta and delta % of equity; the delta is summed from the positions when not sent. */
    fun deltaOf(s: PaperStrategy): Pair<Double, Double?>? {
        // The server delta comes first. Otherwise each position adds its own delta, or else its
        // signed notional at mark (at entry when mark is 0 or below); e.g. a short of 2 marked at
        // 50 adds -100. With no delta and no positions the result is null.
        val delta = s.delta ?: s.positions.takeIf { it.isNotEmpty() }?.sumOf { p ->
            p.delta ?: ((if (p.markPrice > 0.0) p.markPrice else p.entryPrice) * (p.qty * (if (p.isLong) 1.0 else -1.0)))
        } ?: return null
        // The percent comes from the server, or from a positive equity; e.g. delta -100 on equity
        // 1000 → -10. Otherwise it is null.
        val pct = s.deltaPct ?: if (s.equity > 0.0) delta / s.equity * 100 else null
        return delta to pct
    }

    /** Drawdown-from-rolling-peak series in % (0 at flat, negative otherwise). */
    fun drawdownOf(eq: PaperSeries): PaperSeries {
        // Starting at negative infinity makes the first value the first peak.
        var peak = Double.NEGATIVE_INFINITY
        val dd = ArrayList<Double>(eq.v.size)
        for (v in eq.v) {
            if (v > peak) peak = v
            // A peak of 0 or below gives 0 instead of a division; e.g. values 100, 120, 90 → 0, 0,
            // -25.
            dd.add(if (peak > 0) 100 * ((v - peak) / peak) else 0.0)
        }
        return PaperSeries(eq.t, dd)
    }

    /**
     * Largest fall from a running peak as a positive percent; e.g. 100, 120, 90, 130 → 25. Empty
     * input, or input without a positive peak, gives 0.
     */
    fun maxDrawdown(v: List<Double>): Double {
        var peak = Double.NEGATIVE_INFINITY
        var dd = 0.0
        for (x in v) {
            if (x > peak) peak = x
            if (peak > 0) dd = maxOf(dd, (peak - x) / peak * 100)
        }
        return dd
    }

    /**
     * Metrics for a strategy: the server's own first, then what the strategy fields, the
     * closed trades and the equity curve give for keys still missing.
     */
    fun metricsOf(s: PaperStrategy): Map<String, Double> {
        val m = LinkedHashMap<String, Double>()
        // Keeps the first finite value per key.
        fun put(key: String, v: Double?) {
            if (v != null && v.isFinite() && !m.containsKey(key)) m[key] = v
        }
        // Server metrics go in first and put never overwrites a key, so they win over every
        // derived value below; strategy fields in turn shadow the trade- and curve-based values
        // for the same key.
        m.putAll(s.metrics)
        put("totalReturnPct", s.pnlPct)
        put("pnl", s.pnl)
        put("realized", s.realized)
        put("unrealized", s.unrealized)
        put("maxDrawdownPct", s.maxDrawdownPct)
        put("winRatePct", s.winRatePct)
        put("exposurePct", s.exposurePct)
        put("trades", s.tradesCount.toDouble())

        // Trades without an exit are left out of the trade statistics below.
        val closed = s.trades.filter { !it.open }
        if (closed.isNotEmpty()) {
            val wins = closed.filter { it.pnl > 0 }
            val losses = closed.filter { it.pnl < 0 }
            // Zero-pnl trades count in the total but neither as wins nor as losses; e.g. 3 wins, 1
            // loss and 1 flat trade → 60.
            put("winRatePct", wins.size * 100.0 / closed.size)
            val grossProfit = wins.sumOf { it.pnl }
            val grossLoss = abs(losses.sumOf { it.pnl })
            // Needs at least one loss; e.g. wins summing 300 against losses summing -100 → 3.
            if (grossLoss > 0) put("profitFactor", grossProfit / grossLoss)
            if (wins.isNotEmpty() && losses.isNotEmpty())
                // Average win over average loss size; e.g. 2 wins totalling 300 and 3 losses
                // totalling -150 → 150 / 50 = 3.
                put("payoffRatio", grossProfit / wins.size / (grossLoss / losses.size))
            put("expectancyPct", closed.sumOf { it.pnlPct } / closed.size)
            put("bestTrade", closed.maxOf { it.pnl })
            put("worstTrade", closed.minOf { it.pnl })
            // Fees include open trades as well.
            put("fees", s.trades.sumOf { it.fees })
            // Mean holding time of closed trades, converted from ms to hours.
            put("avgHoldHours", closed.sumOf { (it.tExit - it.tEntry).toDouble() } / closed.size / 3_600_000.0)
            if (s.startedAt > 0) {
                // At least 1 ms, so a start time in the future cannot divide by zero.
                val wall = (System.currentTimeMillis() - s.startedAt).coerceAtLeast(1L).toDouble()
                // Open trades count up to now; overlapping trades add up, so the 0..100 clamp can
                // cap the ratio.
                val held = s.trades.sumOf { (if (it.open) System.currentTimeMillis() else it.tExit) - it.tEntry }
                put("exposurePct", (held / wall * 100).coerceIn(0.0, 100.0))
            }
        }

        val eq = s.equitySeries
        // Curve statistics need at least three points, which give two or more returns.
        if (eq != null && eq.size >= 3) {
            put("maxDrawdownPct", maxDrawdown(eq.v))
            val peak = eq.v.max()
            // Fall from the curve's highest value to its last value.
            if (peak > 0) put("currentDrawdownPct", (peak - eq.v.last()) / peak * 100)
            val r = (1 until eq.size).map { eq.v[it] / eq.v[it - 1] - 1 }
            // Periods per year from the curve's median step.
            val steps = (1 until eq.size).map { eq.t[it] - eq.t[it - 1] }.sorted()
            // The median step sets the annualisation; e.g. hourly points give 8766 periods per
            // year, so the factor sqrt(ppy) is about 93.6.
            val ppy = 365.25 * 86_400_000.0 / steps[steps.size / 2].coerceAtLeast(1L)
            val mean = r.average()
            // Population deviation (divided by n); the downside figure squares only negative
            // returns but still divides by all n.
            val sd = sqrt(r.sumOf { (it - mean) * (it - mean) } / r.size)
            val down = sqrt(r.sumOf { x -> if (x < 0) x * x else 0.0 } / r.size)
            // Skipped when the returns do not vary, so a flat curve has no sharpe, volPct or
            // sortino.
            if (sd > 0) {
                put("sharpe", sqrt(ppy) * (mean / sd))
                put("volPct", sqrt(ppy) * sd * 100)
            }
            if (down > 0) put("sortino", sqrt(ppy) * (mean / down))
        }
        return m
    }

    /** Derived metrics for an arbitrary series (e.g. a backtest equity curve). */
    fun seriesMetrics(eq: PaperSeries): Map<String, Double> {
        // Same annualised statistics as metricsOf, taken from the series alone and written
        // directly rather than first-wins.
        val m = LinkedHashMap<String, Double>()
        // Fewer than three points, or a first value of 0 or below, give an empty map, so
        // totalReturnPct never divides by zero.
        if (eq.size < 3 || eq.v.first() <= 0) return m
        // E.g. a curve from 1000 to 1250 → 25.
        m["totalReturnPct"] = (eq.v.last() / eq.v.first() - 1) * 100
        m["maxDrawdownPct"] = maxDrawdown(eq.v)
        val r = (1 until eq.size).map { eq.v[it] / eq.v[it - 1] - 1 }
        val steps = (1 until eq.size).map { eq.t[it] - eq.t[it - 1] }.sorted()
        val ppy = 365.25 * 86_400_000.0 / steps[steps.size / 2].coerceAtLeast(1L)
        val mean = r.average()
        val sd = sqrt(r.sumOf { (it - mean) * (it - mean) } / r.size)
        val down = sqrt(r.sumOf { x -> if (x < 0) x * x else 0.0 } / r.size)
        if (sd > 0) {
            m["sharpe"] = sqrt(ppy) * (mean / sd)
            m["volPct"] = sqrt(ppy) * sd * 100
        }
        if (down > 0) m["sortino"] = sqrt(ppy) * (mean / down)
        return m
    }

    // ── text for tools and notifications ───────────────────────────────────────

    /** Title and one-line text for a trade event. */
    fun eventText(p: JsonObject?): Pair<String, String> {
        // Text of a primitive field; a missing field or JSON null gives null.
        fun g(key: String): String? = (p?.get(key) as? JsonPrimitive)?.contentOrNull
        // Name falls back from the known strategy to the payload's strategyName, then the raw id,
        // then "Strategy".
        val name = byId(g("strategyId"))?.name ?: g("strategyName") ?: g("strategyId") ?: "Strategy"
        // Any action not starting with "open" (ignoring case), including a missing one, is treated
        // as a close.
        val open = g("action").orEmpty().startsWith("open", true)
        val side = g("side").orEmpty()
        val price = g("price")?.toDoubleOrNull()?.let { money(it) }
        val qty = g("qty")
        val pnl = g("pnl")?.toDoubleOrNull()
        val sym = g("symbol").orEmpty()
        // Missing parts leave extra spaces that the regex below collapses; e.g. an open with side
        // long, symbol ABC and no qty or price → "Opened long ABC".
        val text = (if (open) "Opened " else "Closed ") + side + " " + sym +
            (qty?.let { " $it" } ?: "") + (price?.let { " @ $it" } ?: "") +
            (if (!open && pnl != null) ", " + signed(pnl) else "")
        // PnL is appended only for closes that carry a numeric pnl.
        return name to text.replace(Regex("\\s+"), " ").trim()
    }

    /**
     * One list row: id, name and version, mode, status and market, then equity against starting
     * capital, win rate and drawdown when present, trade count, and open positions or "flat".
     */
    private fun line(s: PaperStrategy): String {
        val head = ("- ${s.id} | ${s.name}${if (s.version.isNotBlank()) " " + s.version else ""}" +
            " | ${s.mode} | ${s.status} | ${s.exchange} ${s.symbols.joinToString("/")} ${s.interval}")
            .replace(Regex("\\s+"), " ")
        val win = s.winRatePct?.let { " | win ${"%.0f".format(it)}%" } ?: ""
        val dd = s.maxDrawdownPct?.let { " | max drawdown ${"%.1f".format(it)}%" } ?: ""
        val open = if (s.positions.isNotEmpty())
            " | open: " + s.positions.joinToString(", ") { "${it.symbol} ${it.side} ${pct(it.uPnlPct)}" }
        else " | flat"
        return "$head | equity ${money(s.equity)} of ${money(s.capital0)} (${pct(s.pnlPct)}, ${signed(s.pnl)})" +
            "$win | ${s.tradesCount} trades$dd$open"
    }

    /**
     * Always forces a reload first. On an empty list it shows the error when there is one,
     * otherwise a neutral message.
     */
    suspend fun listText(): String {
        refresh(true)
        val st = state.value
        if (st.items.isEmpty())
            return st.error?.let { "Could not load the strategies: $it" } ?: "No strategies are published yet."
        // Totals over all items; e.g. capital 2000 and equity 2100 print "(+100.00)".
        val capital = st.items.sumOf { it.capital0 }
        val equity = st.items.sumOf { it.equity }
        val sample = if (st.mock) "SAMPLE DATA (the server has no paper-trading route yet). " else ""
        return "$sample${st.items.size} strategies, total capital ${money(capital)}, equity ${money(equity)} " +
            "(${signed(equity - capital)}).\n" + st.items.joinToString("\n") { line(it) }
    }

    suspend fun detailText(ref: String): String {
        val card = find(ref) ?: return "No strategy \"$ref\". Use strategies_list for the ids."
        val st = state.value
        // Prefers a forced server detail and falls back to the list card on any failure.
        val s = runCatching { detail(card.id, true) }.getOrDefault(card)
        val m = metricsOf(s)
        // Two decimals with trailing zeros and the separator trimmed; e.g. 1.50 → "1.5", 2.00 →
        // "2", 0.25 → "0.25".
        fun f(key: String, unit: String = ""): String? =
            m[key]?.let { "%.2f".format(it).trimEnd('0').trimEnd('.', ',') + unit }

        val sb = StringBuilder()
        if (st.mock) sb.append("SAMPLE DATA.\n")
        sb.append(line(s)).append('\n')
        val started = if (s.startedAt > 0)
            // Uses the device time zone with US formatting; a start of 0 or below prints "?".
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(s.startedAt)) else "?"
        sb.append("started $started; realized ${signed(s.realized)}, open ${signed(s.unrealized)}\n")
        // Only keys with a value are shown, in this fixed order, each with its unit suffix.
        val shown = listOf(
            "sharpe" to "", "sortino" to "", "profitFactor" to "", "payoffRatio" to "",
            "expectancyPct" to "%", "exposurePct" to "%", "volPct" to "%", "fees" to "", "avgHoldHours" to " h",
        ).mapNotNull { (k, unit) -> f(k, unit)?.let { "$k $it" } }.joinToString(", ")
        sb.append("metrics: " + (if (shown.isBlank()) "none yet" else shown) + "\n")
        for (p in s.positions) {
            sb.append("open ${p.symbol} ${p.side} qty ${"%.4f".format(p.qty)} entry ${money(p.entryPrice)} " +
                "mark ${money(p.markPrice)} ${pct(p.uPnlPct)} (${signed(p.uPnl)})\n")
        }
        val fmt = SimpleDateFormat("MM-dd HH:mm", Locale.US)
        // The last eight closed trades in list order.
        val last = s.trades.filter { !it.open }.takeLast(8)
        if (last.isNotEmpty()) {
            sb.append("last trades:\n")
            sb.append(last.joinToString("\n") { t ->
                "  ${fmt.format(Date(t.tEntry))} -> ${fmt.format(Date(t.tExit))} ${t.symbol} ${t.side} " +
                    "${money(t.entry)} -> ${money(t.exit)} ${pct(t.pnlPct)} (${signed(t.pnl)})" +
                    (if (t.tag.isNotBlank()) " [${t.tag}]" else "")
            })
            sb.append('\n')
        }
        // Up to five final log lines.
        s.logs.takeLast(5).takeIf { it.isNotEmpty() }?.let { logs ->
            sb.append("log tail:\n")
            sb.append(logs.joinToString("\n") { "  $it" })
        }
        // Trailing whitespace is dropped and the text is cut to 3500 characters.
        return sb.toString().trimEnd().take(3500)
    }

    // ── parsing ────────────────────────────────────────────────────────────────

    fun parseList(el: JsonElement): List<PaperStrategy> {
        // Accepts a bare array, or an object holding it under the first present key of strategies,
        // items and data. If that value is not an array, the object's error or message is reported
        // as a 502.
        val arr = when (el) {
            is JsonArray -> el
            is JsonObject -> (el["strategies"] ?: el["items"] ?: el["data"]) as? JsonArray
                ?: throw ApiException(el.s("error", "message") ?: "The server answered without a strategy list", 502)
            else -> throw ApiException("Unexpected answer from the server", 502)
        }
        // Entries that are not objects, have no id, or throw while parsing are dropped instead of
        // failing the whole list.
        return arr.mapNotNull { (it as? JsonObject)?.let { o -> runCatching { parseStrategy(o, false) }.getOrNull() } }
    }

    /**
     * Returns null only when there is no id; every other field has a fallback.
     */
    fun parseStrategy(o: JsonObject, hasDetail: Boolean): PaperStrategy? {
        val id = o.s("id", "strategyId") ?: return null
        val capital0 = o.d("capital0", "capital", "initialCapital") ?: 0.0
        // `equity` is either the scalar now or a curve (object or array).
        val eqRaw = o["equity"]
        val curve = if (eqRaw is JsonObject || eqRaw is JsonArray) series(eqRaw) else null
        // Fallback chain: scalar equity, equityNow, the curve's last value, then capital0 plus
        // pnl; e.g. no equity fields, capital 1000 and pnl 50 → 1050.
        val equity = eqRaw.dd() ?: o.d("equityNow") ?: curve?.v?.lastOrNull() ?: (capital0 + (o.d("pnl") ?: 0.0))
        val pnl = o.d("pnl") ?: (equity - capital0)
        // E.g. a pnl of 50 on capital 1000 gives 5; without positive capital the percent is 0.
        val pnlPct = o.d("pnlPct") ?: if (capital0 > 0) pnl / capital0 * 100 else 0.0
        // An array is taken item by item; a single string is split on commas and spaces, so "A,B
        // C" → [A, B, C].
        val symbols = (o["symbols"] ?: o["symbol"]).let { e ->
            when (e) {
                is JsonArray -> e.mapNotNull { it.ss() }
                null -> emptyList()
                else -> e.ss().orEmpty().split(',', ' ').filter { it.isNotBlank() }
            }
        }
        // Used as the symbol of trades that carry none.
        val fallbackSym = symbols.firstOrNull().orEmpty()
        val positions = ((o["openPositions"] ?: o["positions"]) as? JsonArray).orEmpty()
            .mapNotNull { (it as? JsonObject)?.let { p -> parsePos(p) } }
        val trades = (o["trades"] as? JsonArray).orEmpty()
            .mapIndexedNotNull { i, e -> (e as? JsonObject)?.let { t -> parseTrade(t, i, fallbackSym) } }
        // Non-numeric metric values are dropped.
        val metrics = (o["metrics"] as? JsonObject)?.mapNotNull { (k, v) -> v.dd()?.let { k to it } }?.toMap().orEmpty()
        // Keeps only entries that are objects with a verdict, mapped to the verdict text.
        val read = (o["read"] as? JsonObject)?.mapNotNull { (k, v) -> (v as? JsonObject)?.s("verdict")?.let { k to it } }?.toMap().orEmpty()
        val plots = (o["plots"] as? JsonArray).orEmpty().mapNotNull {
            val p = it as? JsonObject ?: return@mapNotNull null
            // Plots with fewer than two readable points are skipped.
            val pser = series(p)?.takeIf { ps -> ps.size >= 2 } ?: return@mapNotNull null
            PaperPlot(p.s("name", "title") ?: "plot", p.s("pane").orEmpty(), pser.t, pser.v)
        }
        // String lines are kept as they are; object lines become "time level message", skipping
        // the missing parts.
        val logLines = (o["logs"] as? JsonArray).orEmpty().mapNotNull {
            it.ss() ?: (it as? JsonObject)?.let { j ->
                listOfNotNull(
                    j.any("t", "time").ms()?.let { t -> SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(Date(t)) },
                    j.s("level"), j.s("msg", "message"),
                ).joinToString(" ")
            }
        }
        // Defaults: name falls back to the id, mode to "paper", status to "running" (both
        // lowercased), and tradesCount to the number of closed trades.
        return PaperStrategy(
            id = id, name = o.s("name", "title") ?: id,
            version = o.s("version").orEmpty(), mode = (o.s("mode") ?: "paper").lowercase(),
            exchange = o.s("exchange", "venue").orEmpty(),
            symbols = symbols, interval = o.s("interval", "timeframe").orEmpty(),
            status = (o.s("status", "state") ?: "running").lowercase(),
            startedAt = o.any("startedAt", "started", "createdAt").ms() ?: 0L,
            capital0 = capital0, equity = equity, pnl = pnl, pnlPct = pnlPct,
            realized = o.d("realized") ?: 0.0, unrealized = (o.d("unrealized") ?: o.d("openPnl")) ?: 0.0,
            maxDrawdownPct = o.d("maxDrawdownPct"),
            tradesCount = o.d("tradesCount", "trades")?.toInt()
                ?: trades.count { !it.open },
            winRatePct = o.d("winRatePct"),
            exposurePct = o.d("exposurePct"), pnlToday = o.d("pnlToday", "todayPnl"),
            positions = positions, spark = nums(o["spark"]),
            metrics = metrics, reads = read,
            equitySeries = curve?.takeIf { it.size >= 2 },
            drawdownSeries = series(o["drawdown"])?.takeIf { it.size >= 2 },
            trades = trades,
            plots = plots, logs = logLines, hasDetail = hasDetail,
            legs = (o["legs"] as? JsonArray).orEmpty().mapNotNull {
                val l = it as? JsonObject ?: return@mapNotNull null
                val sym = l.s("symbol", "sym") ?: return@mapNotNull null
                // Role defaults to "long" and weight to 1.0.
                PaperLeg(sym, (l.s("role") ?: "long").lowercase(), l.d("weight", "ratio", "w") ?: 1.0)
            },
            // Either {algo, params} or a bare string.
            execution = o["execution"].let {
                // E.g. {algo: "twap", params: {slices: 4}} → "TWAP 4 slices" and "post_only" →
                // "Post only"; an object without algo or type gives an empty string.
                when (it) {
                    is JsonObject -> it.s("algo", "type")?.let { a ->
                        val n = (it["params"] as? JsonObject)?.d("slices", "n", "count")?.toInt()
                        val slices = n?.let { c -> " $c slices" }.orEmpty()
                        when (a.lowercase()) {
                            "twap" -> "TWAP$slices"
                            "iceberg" -> "Iceberg$slices"
                            "passive_limit" -> "Passive limit"
                            else -> a.replace('_', ' ').replaceFirstChar { c -> c.uppercase() }
                        }
                    }.orEmpty()
                    is JsonPrimitive -> if (it is JsonNull) "" else it.content
                    else -> ""
                }
            },
            backtest = run {
                // Null unless the backtest has a curve of at least two points or a numeric metric.
                val b = o["backtest"] as? JsonObject ?: return@run null
                val eq = series(b["equity"])?.takeIf { it.size >= 2 }
                val metricsB = (b["metrics"] as? JsonObject)?.mapNotNull { (k, v) -> v.dd()?.let { k to it } }?.toMap().orEmpty()
                if (eq == null && metricsB.isEmpty()) return@run null
                // Server metrics win over ones derived from the curve; from and to fall back to
                // the curve's first and last times, then 0.
                PaperBacktest(eq,
                    metricsB.ifEmpty { eq?.let { seriesMetrics(it) }.orEmpty() },
                    b.any("from").ms() ?: eq?.t?.firstOrNull() ?: 0L,
                    b.any("to").ms() ?: eq?.t?.lastOrNull() ?: 0L)
            },
            realizedCurve = series(o["realizedCurve"])?.takeIf { it.size >= 2 },
            unrealizedCurve = series(o["unrealizedCurve"])?.takeIf { it.size >= 2 },
            delta = (o["delta"] as? JsonObject)?.d("notional", "value", "net") ?: o["delta"].dd(),
            deltaPct = (o["delta"] as? JsonObject)?.d("pct", "pctEquity", "percent") ?: o.d("deltaPct"),
            gamma = o["gamma"].dd(),
            theta = o["theta"].dd(),
        )
    }

    /**
     * Null without a symbol. mark falls back to entry, so a position without a price has zero
     * derived PnL.
     */
    private fun parsePos(o: JsonObject): PaperPos? {
        val sym = o.s("symbol", "sym") ?: return null
        val entry = o.d("entryPrice", "entry", "avgPrice") ?: 0.0
        val mark = o.d("markPrice", "mark", "price") ?: entry
        val qty = o.d("qty", "size", "quantity") ?: 0.0
        val side = o.s("side") ?: "long"
        val sign = if (paperIsLong(side)) 1.0 else -1.0
        // Derived when absent; e.g. a short of 2 from 100 to 90 gives (90 - 100) * 2 * -1 = 20.
        val uPnl = o.d("uPnl", "unrealized", "pnl") ?: (mark - entry) * qty * sign
        // E.g. the same short gives (90 / 100 - 1) * 100 * -1 = 10.
        val uPnlPct = o.d("uPnlPct", "pnlPct") ?: if (entry > 0) (mark / entry - 1) * 100 * sign else 0.0
        return PaperPos(sym, side, qty, entry, mark, uPnl, uPnlPct, o.any("since", "tEntry", "openedAt").ms() ?: 0L, o.d("delta"))
    }

    private fun parseTrade(o: JsonObject, i: Int, defSym: String = ""): PaperTrade? {
        // Entry time and entry price are required; the other fields fall back to 0, "long" or an
        // empty string.
        val tEntry = o.any("tEntry", "entryTime", "t_entry", "openedAt", "since").ms() ?: return null
        val entry = o.d("entry", "entryPrice") ?: return null
        val tExit = o.any("tExit", "exitTime", "t_exit", "closedAt").ms() ?: 0L
        val exit = o.d("exit", "exitPrice") ?: 0.0
        val qty = o.d("qty", "size", "quantity") ?: 0.0
        val side = o.s("side") ?: "long"
        val sign = if (paperIsLong(side)) 1.0 else -1.0
        val fees = o.d("fees", "fee") ?: 0.0
        // Closed only when both exit time and exit price are positive; e.g. a long of 1 from 100
        // to 110 with fee 1 → pnl 9 and pnlPct 9.
        val closed = tExit > 0 && exit > 0
        // Without pnl/pnlPct fields, derive them from the closed round trip.
        val pnl = o.d("pnl") ?: if (closed) (exit - entry) * qty * sign - fees else 0.0
        val pnlPct = o.d("pnlPct") ?: run {
            val notional = entry * qty
            if (closed && notional != 0.0) pnl / notional * 100 else 0.0
        }
        // `slices`/`fills`: either per-fill rows or a count of entry fills.
        val sl = o["slices"] ?: o["fills"]
        // Fill rows without a readable time or price are skipped.
        val fills = (sl as? JsonArray).orEmpty().mapNotNull {
            val f = it as? JsonObject ?: return@mapNotNull null
            val ft = f.any("t", "time").ms() ?: return@mapNotNull null
            val fp = f.d("price", "p") ?: return@mapNotNull null
            PaperFill(ft, fp, f.d("qty", "q", "size") ?: 0.0)
        }
        // fillCount is the number of fill rows, else the numeric value of slices/fills, else 0.
        return PaperTrade(o.s("id") ?: "t$i", o.s("symbol", "sym") ?: defSym, side,
            qty, tEntry, entry, tExit, exit, fees, pnl,
            pnlPct, o.s("tag", "reason").orEmpty(), fills,
            fillCount = fills.size.takeIf { it > 0 } ?: sl.dd()?.toInt() ?: 0,
            real = (o["real"] as? JsonPrimitive)?.booleanOrNull)
    }

    /**
     * Marker rows → round trips. Trade-shaped rows are parsed directly; otherwise rows
     * `{t, type: entry|exit, side, price, tradeId}` are grouped by trade id and paired entry→exit.
     */
    private fun parseMarkers(arr: List<JsonElement>, symbol: String): List<PaperTrade> {
        val objs = arr.mapNotNull { it as? JsonObject }
        if (objs.isEmpty()) return emptyList()
        // If any row has an entry time, every row is read as a trade, and only trades on this
        // symbol or without one are kept.
        if (objs.any { it.any("tEntry", "entryTime", "t_entry") != null })
            return objs.mapIndexedNotNull { i, t -> parseTrade(t, i, symbol) }.filter { it.symbol == symbol || it.symbol.isBlank() }
        // Rows without a trade id each get their own group m<index>, so they are never paired.
        val groups = objs.withIndex().groupBy { iv -> iv.value.s("tradeId", "id", "trade") ?: "m${iv.index}" }
        return groups.mapNotNull { (tid, rows) ->
            val e = rows.firstOrNull { it.value.s("type", "kind", "action").orEmpty().let { k -> k.startsWith("entry", true) || k.startsWith("open", true) } }?.value
                ?: rows.first().value
            // Entry is the first row typed entry/open, else the group's first row; exit is the
            // first other row typed exit/close.
            val x = rows.firstOrNull { it.value !== e && it.value.s("type", "kind", "action").orEmpty().let { k -> k.startsWith("exit", true) || k.startsWith("close", true) } }?.value
            // Groups without an entry time or entry price are dropped.
            val tEntry = e.any("t", "time").ms() ?: return@mapNotNull null
            val entry = e.d("price", "p") ?: return@mapNotNull null
            val tExit = x?.any("t", "time").ms() ?: 0L
            val exit = x?.d("price", "p") ?: 0.0
            val side = e.s("side") ?: "long"
            val sign = if (paperIsLong(side)) 1.0 else -1.0
            // Derived from prices when absent; e.g. a short entered at 100 and exited at 95 →
            // (0.95 - 1) * 100 * -1 = 5.
            val pnlPct = x?.d("pnlPct") ?: if (exit > 0) (exit / entry - 1) * 100 * sign else 0.0
            // Marker trades carry no fees, and pnl comes only from the exit row, else 0.
            PaperTrade(tid, symbol, side, e.d("qty") ?: 0.0, tEntry, entry, tExit, exit, 0.0,
                x?.d("pnl") ?: 0.0, pnlPct, e.s("tag").orEmpty())
        }
    }

    /** Candles from `[t, o, h, l, c, v]` rows or `{t, o, h, l, c, v}` objects, sorted by time. */
    private fun parseCandles(arr: List<JsonElement>): List<Candle> = arr.mapNotNull { e ->
        when (e) {
            is JsonArray -> {
                val t = e.getOrNull(0).ms()
                val open = e.getOrNull(1).dd()
                val high = e.getOrNull(2).dd()
                val low = e.getOrNull(3).dd()
                val close = e.getOrNull(4).dd()
                if (t != null && open != null && high != null && low != null && close != null)
                    // A row needs a time and all four prices; volume defaults to 0.
                    Candle(t, open, high, low, close, e.getOrNull(5).dd() ?: 0.0)
                else null
            }
            is JsonObject -> {
                // Object candles accept short or long key names, with openTime as an extra time
                // key.
                val t = e.any("t", "time", "openTime").ms()
                val open = e.d("o", "open")
                val high = e.d("h", "high")
                val low = e.d("l", "low")
                val close = e.d("c", "close")
                if (t != null && open != null && high != null && low != null && close != null)
                    Candle(t, open, high, low, close, e.d("v", "volume") ?: 0.0)
                else null
            }
            else -> null
        }
    }.sortedBy { it.t }

    /** A series from `{t|x|times, v|y|values}` arrays, or from `[[t, v], ...]` / `[{t, v}, ...]`. */
    private fun series(element: JsonElement?): PaperSeries? = when (element) {
        is JsonObject -> {
            // Times come from t, x or times and values from v, y or values, each taking the first
            // present array.
            val ts = ((element["t"] as? JsonArray) ?: (element["x"] as? JsonArray) ?: (element["times"] as? JsonArray))
                .orEmpty().map { it.ms() }
            val vs = ((element["v"] as? JsonArray) ?: (element["y"] as? JsonArray) ?: (element["values"] as? JsonArray))
                .orEmpty().map { it.dd() }
            // Arrays are cut to the shorter length, and an index with an unreadable time or value
            // is dropped from both lists.
            val n = minOf(ts.size, vs.size)
            val times = ArrayList<Long>(n)
            val values = ArrayList<Double>(n)
            for (i in 0 until n) {
                val t = ts[i]
                val v = vs[i]
                if (t != null && v != null) {
                    times.add(t); values.add(v)
                }
            }
            PaperSeries(times, values)
        }
        is JsonArray -> {
            val times = ArrayList<Long>()
            val values = ArrayList<Double>()
            for (e in element) {
                // Pairs come from [t, v] rows or {t|time, v|value|equity} objects; other rows are
                // skipped.
                val pair = when (e) {
                    is JsonArray -> e.getOrNull(0).ms() to e.getOrNull(1).dd()
                    is JsonObject -> e.any("t", "time").ms() to e.d("v", "value", "equity")
                    else -> null
                }
                val t = pair?.first
                val v = pair?.second
                if (t != null && v != null) {
                    times.add(t); values.add(v)
                }
            }
            PaperSeries(times, values)
        }
        else -> null
    }

    /**
     * Plain numbers, the second element of [t, v] rows, or v/value/equity of objects; anything
     * else is skipped.
     */
    private fun nums(element: JsonElement?): List<Double> =
        (element as? JsonArray).orEmpty().mapNotNull {
            it.dd() ?: (it as? JsonArray)?.getOrNull(1).dd() ?: (it as? JsonObject)?.d("v", "value", "equity")
        }

    /**
     * Form-style encoding, so a space becomes "+"; used for path segments and query values alike.
     */
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")
}

/** "long"/"buy"/"l" → true. Anything else (short/sell/empty) → false. */
fun paperIsLong(side: String): Boolean =
    when (side.lowercase()) { "long", "buy", "l" -> true; else -> false }
