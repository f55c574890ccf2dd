package `fun`.harshit.keelmoney.markets.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Relay proxy for the Binance REST endpoints and real-time streams.
 *
 * Endpoint shapes mirror Binance's. Query values are rebuilt from typed parts
 * and validated before anything is sent, so the caller cannot smuggle another
 * relay route in through a parameter.
 *
 * 401/403 are not retried; 418, 429 and 5xx are retryable with capped jittered
 * backoff that honours `Retry-After`.
 */
object MarketRelay {
    const val ROOT = "/actions/markets/binance"

    /** Streams one relay connection may carry. */
    const val MAX_STREAMS = 50

    const val RETRY_AFTER_CAP_MS = 300_000L

    /** Message for a failure worth retrying. */
    const val UNAVAILABLE = "Server relay unavailable, retrying"

    /** The all-market liquidation stream. */
    const val ALL_LIQUIDATIONS = "!forceOrder@arr"

    /** Query parameters the relay passes through. Anything else is rejected. */
    val ALLOWED_KEYS: List<String> = listOf(
        "symbol", "interval", "limit", "startTime", "endTime", "fromId", "period", "pair", "contractType", "timeZone",
    )

    /** Paths the relay serves, keyed by side. */
    val PERP_NAMES: Set<String> = setOf(
        "klines",
        "aggTrades",
        "exchangeInfo",
        "ticker24hr",
        "tickerPrice",
        "bookTicker",
        "depth",
        "premiumIndex",
        "openInterest",
        "fundingRate",
        "openInterestHist",
    )

    val SPOT_NAMES: Set<String> = setOf("klines", "aggTrades", "exchangeInfo", "ticker24hr", "tickerPrice", "bookTicker", "depth", "avgPrice")

    private val VALUE = Regex("[A-Za-z0-9._-]{1,40}")
    private val TZ_VALUE = Regex("[+-]?[0-9]{1,2}(:[0-9]{2})?")
    /**
     * Symbols must be lowercase, which is why the name builders lowercase them.
     */
    private val SYM = "[a-z0-9]{1,20}"
    private val KLINE_IV = "(1m|3m|5m|15m|30m|1h|2h|4h|6h|8h|12h|1d|3d|1w|1M)"

    /** The stream shapes both markets may subscribe to. */
    private val COMMON: List<Regex> = listOf(
        Regex("$SYM@kline_$KLINE_IV"),
        Regex("$SYM@depth(5|10|20)?(@(100|250|500)ms)?"),
        Regex("$SYM@aggTrade"),
        Regex("$SYM@miniTicker"),
        Regex("$SYM@ticker"),
        Regex("$SYM@bookTicker"),
        Regex("!miniTicker@arr"),
        Regex("!ticker@arr"),
        Regex("!bookTicker"),
    )
    private val PERP_ONLY = listOf(
        Regex("$SYM@markPrice(@1s)?"),
        Regex("$SYM@forceOrder"),
        Regex("!markPrice@arr(@1s)?"),
        Regex("!forceOrder@arr"),
    )
    private val SPOT_ONLY = listOf(Regex("$SYM@trade"), Regex("$SYM@avgPrice"), Regex("$SYM@kline_1s"))

    // ── Stream names, mirroring Binance's "<symbol>@<channel>" scheme ──────────

    fun kline(symbol: String, interval: String): String = "${symbol.lowercase()}@kline_${interval(interval)}"
    fun aggTrade(symbol: String): String = "${symbol.lowercase()}@aggTrade"
    fun bookTicker(symbol: String): String = "${symbol.lowercase()}@bookTicker"

    fun miniTicker(symbol: String): String = "${symbol.lowercase()}@miniTicker"

    fun markPrice(symbol: String, oneSecond: Boolean = true): String =
        "${symbol.lowercase()}@markPrice${if (oneSecond) "@1s" else ""}"

    /** Levels are appended bare (`depth20`), speed as `@100ms`. */
    fun depth(symbol: String, levels: Int? = null, speedMs: Int? = null): String {
        // For example, ("BTCUSDT", 20, 100) gives "btcusdt@depth20@100ms". Nothing is validated
        // here; wsUrl checks the name.
        val lvl = levels?.toString().orEmpty()
        val speed = speedMs?.let { "@${it}ms" }.orEmpty()
        return "${symbol.lowercase()}@depth$lvl$speed"
    }

    /** `1S` -> `1s`: an upper-case S, H, D or W unit is lowercased; `1M` (month) stays. */
    fun interval(iv: String): String {
        val trimmed = iv.trim()
        // An empty or one-character interval is returned as is and left to the caller's checks.
        if (trimmed.length < 2) return trimmed
        val unit = trimmed.last()
        // "1H" becomes "1h", while "1m" (minute) and "1M" (month) pass through unchanged.
        return if (unit in "SHDW") trimmed.dropLast(1) + unit.lowercaseChar() else trimmed
    }

    // ── Allowlist checks ────────────────────────────────────────────────────────

    fun isAllowedStream(perp: Boolean, stream: String): Boolean {
        val patterns = (if (perp) PERP_ONLY else SPOT_ONLY) + COMMON
        return patterns.any { it.matches(stream) }
    }

    /** Drops duplicates and splits the rest into groups of at most [max], one per connection. */
    fun splitStreams(names: List<String>, max: Int = MAX_STREAMS): List<List<String>> = names.distinct().chunked(max)

    // ── URLs ────────────────────────────────────────────────────────────────────

    fun restUrl(base: String, perp: Boolean, name: String, params: Map<String, Any?> = emptyMap()): String {
        val names = if (perp) PERP_NAMES else SPOT_NAMES
        require(name in names) { "The relay has no ${if (perp) "perp" else "spot"} route '$name'" }
        // Unknown keys fail the whole call before any URL is built.
        val unknown = params.keys - ALLOWED_KEYS
        require(unknown.isEmpty()) { "The relay does not accept $unknown" }
        // Walking ALLOWED_KEYS rather than params gives the query a fixed order whatever the map's
        // order.
        val query = ALLOWED_KEYS.mapNotNull { key ->
            val raw = params[key] ?: return@mapNotNull null
            val value = when (key) {
                "limit" -> raw.toString().toLongOrNull()?.coerceIn(1, 5000)?.toString() ?: throw IllegalArgumentException("limit must be a number")
                "interval" -> interval(raw.toString())
                else -> raw.toString()
            }
            // Checked after normalising. The pattern excludes '&', '=', '/' and '?', so a value
            // cannot add parameters or path segments.
            require(VALUE.matches(value) || (key == "timeZone" && TZ_VALUE.matches(value))) { "Bad value for $key" }
            "$key=${value.replace("+", "%2B")}"
        }
        val market = if (perp) "/perp/" else "/spot/"
        val tail = if (query.isEmpty()) "" else "?" + query.joinToString("&")
        // Trailing slashes on the base are trimmed so the route never starts with "//".
        return base.trimEnd('/') + ROOT + market + name + tail
    }

    /** A combined stream URL, with an http(s) base turned into ws(s). */
    fun wsUrl(base: String, perp: Boolean, streams: List<String>): String {
        // A group from splitStreams with the default max always passes this size check.
        require(streams.isNotEmpty() && streams.size <= MAX_STREAMS) { "1 to $MAX_STREAMS streams per connection" }
        streams.forEach { require(isAllowedStream(perp, it)) { "Stream not allowed by the relay: $it" } }
        val trimmed = base.trimEnd('/')
        val scheme = when {
            trimmed.startsWith("https://") -> "wss://" + trimmed.removePrefix("https://")
            trimmed.startsWith("http://") -> "ws://" + trimmed.removePrefix("http://")
            else -> trimmed
        }
        val market = if (perp) "/perp" else "/spot"
        return scheme + ROOT + market + "/ws?streams=" + streams.joinToString("/")
    }

    // ── Backoff ─────────────────────────────────────────────────────────────────

    /**
     * Half fixed, half jittered. `rnd` is injected in [0,1) so this stays
     * deterministic under test.
     */
    fun backoffMs(attempt: Int, rnd: Double, baseMs: Long = 1_000L, capMs: Long = 60_000L): Long {
        // The shift is clamped to 20 so it cannot overflow a Long. For example, attempt 3 gives
        // 8000, and capped at 60000 that stays 8000; with rnd 0.5 the result is 4000 + 2000 =
        // 6000.
        val exp = minOf(capMs, baseMs shl attempt.coerceIn(0, 20))
        val half = exp / 2
        // Clamping rnd keeps the result between half and the full capped delay.
        return half + (rnd.coerceIn(0.0, 1.0) * half).toLong()
    }

    /** The longer of the local backoff and `Retry-After`. */
    fun nextDelayMs(attempt: Int, rnd: Double, retryAfterMs: Long? = null): Long {
        val fallback = backoffMs(attempt, rnd)
        // Retry-After may exceed the 60 s local cap, up to RETRY_AFTER_CAP_MS. When it is null,
        // only the local backoff applies.
        return maxOf(fallback, retryAfterMs ?: 0L)
    }

    /** `null` means the header was absent or unreadable, not that it meant zero seconds. */
    fun parseRetryAfter(header: String?, nowMs: Long): Long? {
        val raw = header?.trim().orEmpty()
        if (raw.isEmpty()) return null
        // A plain number is read as seconds. A negative value becomes 0, and "120" becomes 120000
        // ms. The result never exceeds RETRY_AFTER_CAP_MS.
        raw.toLongOrNull()?.let { return (it.coerceAtLeast(0) * 1000).coerceAtMost(RETRY_AFTER_CAP_MS) }
        val at = runCatching {
            ZonedDateTime.parse(raw, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
        }.getOrNull() ?: return null
        // An HTTP date already in the past gives 0, not a negative delay.
        return (at - nowMs).coerceAtLeast(0).coerceAtMost(RETRY_AFTER_CAP_MS)
    }

    // ── Failure handling ────────────────────────────────────────────────────────

    /** 418, 429 and 5xx are retryable and carry the `Retry-After` time; other codes surface the body's `msg`. */
    fun classify(code: Int, body: String, retryAfterHeader: String?, nowMs: Long): RelayException {
        val retry = parseRetryAfter(retryAfterHeader, nowMs)
        return when {
            // Auth failures carry no retry time and are not retryable.
            code == 401 || code == 403 -> RelayException("Token rejected ($code). Check the tracker token in Settings.", code)
            code == 429 || code == 418 || code >= 500 -> RelayException(UNAVAILABLE, code, retry, true)
            else -> {
                // Takes the first "msg" string in the body. A blank message falls back to the
                // status code text.
                val msg = Regex("\"msg\"\\s*:\\s*\"([^\"]*)\"").find(body)?.groupValues?.getOrNull(1)?.takeIf { it.isNotBlank() }
                RelayException(msg ?: "$code from the server relay", code)
            }
        }
    }

    // ── Availability state ──────────────────────────────────────────────────────

    private val _status = MutableStateFlow(RelayStatus())
    val status: StateFlow<RelayStatus> = _status

    fun noteFailure(retryAtMs: Long = 0L) {
        val s = _status.value
        // A retryAtMs of 0 keeps the previously known retry time.
        _status.value = s.copy(failing = true, retryAtMs = if (retryAtMs > 0L) retryAtMs else s.retryAtMs)
    }

    fun noteOk() {
        val s = _status.value
        // Writes only on a change, so a healthy relay emits nothing.
        if (s.failing) { _status.value = s.copy(failing = false, retryAtMs = 0L) }
    }

    /** Updates the retry time while the relay is failing. */
    fun noteRetryAt(retryAtMs: Long) {
        val s = _status.value
        // Ignored while the relay is healthy, so a late retry time cannot reappear.
        if (s.failing) _status.value = s.copy(retryAtMs = retryAtMs)
    }

    /** At most one tick write a second, so the UI never recomposes on the hot path. */
    fun noteTick(nowMs: Long) {
        val s = _status.value
        // While failing, the first tick clears the failure at once, bypassing the one-second
        // throttle.
        if (s.failing || nowMs - s.lastTickMs >= 1_000L) {
            _status.value = s.copy(failing = false, retryAtMs = 0L, lastTickMs = nowMs)
        }
    }

    /** Test hook: back to the initial state. */
    fun resetForTest() { _status.value = RelayStatus() }
}
