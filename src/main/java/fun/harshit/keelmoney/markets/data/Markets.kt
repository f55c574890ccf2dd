package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv

import java.io.File
import java.io.IOException
import java.util.TreeMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.withContext

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

import okhttp3.OkHttpClient
import okhttp3.Request

/** Market catalogue, candle downloads and the small per-market rules. */
object Markets {

    const val MAX_LOAD = 20_000       // hard ceiling no matter how far back
    /**
     * Live merges may grow a chart past MAX_LOAD up to this size.
     */
    private const val MAX_KEEP = 25_000

    // The app reaches Binance data through the server's relay, authenticated with the
    // tracker token set in Settings.
    private val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()

    val MARKETS = listOf("NSE", "US", "CME", "Binance", "Binance Perp", "CoinGecko")

    /** The market names, for the market chips of the symbol adders. */
    val names: List<String> get() = MARKETS

    // Popular symbols per market. CoinGecko entries are CoinGecko ids.
    val PRESETS: Map<String, List<String>> = mapOf(
        "NSE" to listOf("^NSEI", "^NSEBANK", "RELIANCE", "TCS", "INFY", "HDFCBANK", "ICICIBANK", "SBIN"),
        "US" to listOf("^GSPC", "^IXIC", "AAPL", "MSFT", "NVDA", "TSLA", "AMZN", "GOOGL", "META"),
        "CME" to listOf("ES=F", "NQ=F", "YM=F", "CL=F", "GC=F", "SI=F"),
        "Binance" to listOf("BTCUSDT", "ETHUSDT", "SOLUSDT", "BNBUSDT", "XRPUSDT", "DOGEUSDT"),
        "Binance Perp" to listOf("BTCUSDT", "ETHUSDT", "SOLUSDT", "BNBUSDT", "XRPUSDT", "DOGEUSDT"),
        "CoinGecko" to listOf("bitcoin", "ethereum", "solana", "binancecoin", "ripple", "dogecoin")
    )

    // On-disk candle cache, created on first use.
    private val candleCache: CandleCache by lazy { CandleCache(File(MarketsEnv.app.cacheDir, "candles")) }

    private val lastSaved = ConcurrentHashMap<String, Long>()

    // Socket client for live streams: no read timeout, kept alive by pings.
    internal val wsClient = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    /** Save fetched candles, at most once every 20 seconds per chart. */
    internal fun remember(market: String, symbol: String, interval: String, c: List<Candle>) {
        val key = cacheKey(market, symbol, interval)
        val now = System.currentTimeMillis()
        // A chart saved for the first time has no entry, so it counts as 0 and is always saved.
        if (now - (lastSaved[key] ?: 0L) < 20_000) return
        lastSaved[key] = now
        candleCache.save(key, c)
    }

    /**
     * For example, "Binance-BTCUSDT-1m". Spot and perp get different keys because the market names
     * differ.
     */
    private fun cacheKey(market: String, symbol: String, interval: String) =
        "$market-$symbol-$interval"

    /** Last candles seen for this chart, for an instant chart before the network replies. */
    fun cached(market: String, symbol: String, interval: String): MarketData? {
        // Only the Binance markets write to the cache through load, so other markets never have
        // anything to read.
        if (market != "Binance" && market != "Binance Perp") return null
        val (c, savedAt) = candleCache.load(cacheKey(market, symbol, interval)) ?: return null
        return MarketData(c, c.last().c, c.first().o, note(market), "", savedAt)
    }

    fun refreshMs(market: String, interval: String = ""): Long = when (market) {
        // Crypto is live through the relay: fast poll on 1s candles, gentle otherwise.
        "Binance" -> if (interval == "1s") 1_000L else 2_500L
        "Binance Perp" -> 2_500L
        "CoinGecko" -> 60_000L
        else -> 15_000L
    }

    fun intervals(market: String): List<String> = when (market) {
        "Binance" -> listOf("1s", "1m", "5m", "15m", "1h", "4h", "1d")
        "Binance Perp" -> listOf("1s", "1m", "5m", "15m", "1h", "4h", "1d")
        "CoinGecko" -> listOf("1D", "7D", "30D", "180D")
        else -> listOf("1m", "5m", "15m", "1h", "1d")
    }

    /** Milliseconds one candle of [iv] covers. */
    fun intervalMs(iv: String): Long {
        // A bare unit such as "m" counts as 1. For example, "15m" gives 15 × 60_000 = 900_000.
        val n = iv.dropLast(1).toLongOrNull() ?: 1L
        // An unknown unit is treated as minutes, and "M" is a flat 30 days.
        return n * when (iv.lastOrNull()) {
            's' -> 1_000L
            'm' -> 60_000L
            'h' -> 3_600_000L
            'd', 'D' -> 86_400_000L
            'w' -> 604_800_000L
            'M' -> 30L * 86_400_000L
            else -> 60_000L
        }
    }

    /** Display label for a symbol: NSE symbols drop their .NS suffix. */
    fun label(market: String, symbol: String): String =
        if (market == "NSE") symbol.removeSuffix(".NS") else symbol

    /** Short "here's what you're seeing" line for the chart screen. */
    fun note(market: String): String = when (market) {
        "NSE" -> "NSE via Yahoo Finance, delayed about 15 minutes. Closed outside 9:15-15:30 IST."
        "CME" -> "CME futures via Yahoo Finance, delayed about 10-15 minutes."
        "Binance" -> "Binance spot, live through your server (1-second candles available)."
        "Binance Perp" -> "Binance USDT-M perpetual futures, live through your server. " +
            "Binance has no 1-second futures candles, so the 1s chart is built exactly from every trade."
        "CoinGecko" -> "CoinGecko, refreshed every minute (free tier)."
        else -> "US markets via Yahoo Finance, delayed about 15 minutes."
    }

    /** Candle count needed to cover [rangeMs] at [interval], kept within 300..[MAX_LOAD]. */
    fun candlesFor(rangeMs: Long, interval: String): Int =
        ((rangeMs / intervalMs(interval)) + 2).coerceIn(300L, MAX_LOAD.toLong()).toInt()

    internal fun isPerp(market: String): Boolean = market == "Binance Perp"

    /**
     * Loads [want] candles for a chart, off the main thread: Binance spot and perp through the
     * relay, the other markets through the server's candles route.
     */
    suspend fun load(market: String, symbol: String, interval: String, want: Int = 500): MarketData =
        withContext(Dispatchers.IO) { MarketsLoad(market, interval, want, symbol)() }

    /** Order book for [symbol], or null when the reply has no bids. */
    suspend fun depth(market: String, symbol: String): Depth? = withContext(Dispatchers.IO) {
        parseDepth(relayGet(isPerp(market), "depth", mapOf("symbol" to symbol)))
    }

    /** Recent trades for [symbol]. */
    suspend fun trades(market: String, symbol: String): List<Trade> = withContext(Dispatchers.IO) {
        Json.parseToJsonElement(relayGet(isPerp(market), "aggTrades", mapOf("symbol" to symbol)))
            .jsonArray.mapNotNull { parseTrade(it.toString()) }
    }

    /** One page of raw klines, optionally ending at [end]. */
    internal fun klines(perp: Boolean, symbol: String, interval: String, n: Int, end: Long?): String =
        relayGet(
            perp, "klines",
            mapOf("symbol" to symbol, "interval" to interval, "limit" to n, "endTime" to end)
        )

    /**
     * Pages backwards in slices of at most 1000 until [want] candles are gathered or the
     * source runs out. A failure after earlier pages loaded keeps those pages.
     */
    internal fun paged(want: Int, fetch: (Int, Long?) -> String): List<Candle> {
        val out = ArrayList<Candle>()
        var end: Long? = null
        while (out.size < want) {
            val n = minOf(1000, want - out.size)
            val page = try {
                rowsOf(fetch(n, end))
            } catch (e: Exception) {
                // Cancellation must propagate; it is never turned into a partial result.
                if (e is CancellationException) throw e
                // With nothing loaded yet there is nothing to return, so the first page's failure
                // reaches the caller.
                if (out.isEmpty()) throw e
                return out
            }
            if (page.isEmpty()) break
            // Older pages are put in front so the list stays oldest first. For example, want 2500
            // fetches pages of 1000, 1000 and 500, and each new page goes before the ones already
            // gathered.
            out.addAll(0, page)
            // A short page means the source has no older candles.
            if (page.size < n) break
            // The next page ends one millisecond before the oldest candle held, so no candle is
            // fetched twice.
            end = page.first().t - 1
        }
        return out
    }

    private fun rowsOf(body: String): List<Candle> =
        Json.parseToJsonElement(body).jsonArray.map { el ->
            val r = el.jsonArray
            Candle(
                r[0].jsonPrimitive.long,
                r[1].jsonPrimitive.double,
                r[2].jsonPrimitive.double,
                r[3].jsonPrimitive.double,
                r[4].jsonPrimitive.double,
                r[5].jsonPrimitive.double,
                r.getOrNull(9)?.jsonPrimitive?.doubleOrNull ?: Double.NaN,
            )
        }

    /** 1-second futures candles for the last five minutes, built from aggregate trades. */
    internal fun perpSeconds(symbol: String): MarketData {
        data class T(val t: Long, val p: Double, val q: Double, val buy: Boolean)

        val trades = ArrayList<T>()
        val since = System.currentTimeMillis() - 300_000L
        var fromId: Long? = null
        for (i in 0 until 40) {
            val arr = try {
                Json.parseToJsonElement(
                    relayGet(true, "aggTrades", mapOf("symbol" to symbol, "limit" to 1000, "fromId" to fromId))
                ).jsonArray
            } catch (e: RelayException) {
                // A failure on the first page, or before any trade is gathered, is rethrown. Later
                // failures keep the trades already gathered.
                if (i <= 0 || trades.isEmpty()) throw e
                break
            }
            if (arr.isEmpty()) break
            for (el in arr) {
                val o = el.jsonObject
                trades += T(
                    o["T"]!!.jsonPrimitive.long,
                    o["p"]!!.jsonPrimitive.content.toDouble(),
                    o["q"]!!.jsonPrimitive.content.toDouble(),
                    o["m"]?.jsonPrimitive?.booleanOrNull != true,
                )
            }
            // Step back from the oldest trade of this page until the window is covered.
            val firstId = arr.first().jsonObject["a"]!!.jsonPrimitive.long
            // An id of zero or below has nothing earlier to step back to.
            if (firstId <= 0L) break
            // Stop once the oldest trade predates the five-minute window, or on a short page,
            // which means nothing older is left.
            if (arr.first().jsonObject["T"]!!.jsonPrimitive.long < since || arr.size < 1000) break
            // Aggregate ids are consecutive, so starting 1000 ids back fetches the page just
            // before this one with no overlap.
            fromId = maxOf(0L, firstId - 1000)
        }
        if (trades.isEmpty()) throw RuntimeException("No recent trades for $symbol")
        // Pages arrive newest first, so trades are sorted before they are bucketed; opens and
        // closes depend on this order.
        trades.sortBy { it.t }

        // Per second: open, high, low, close, volume, taker-buy volume.
        val secs = TreeMap<Long, DoubleArray>()
        for (tr in trades) {
            // Trades older than the window are only there from the page that crossed it and are
            // dropped.
            if (tr.t >= since) {
                // This floors the time to its second. For example, 12_345 ms goes into the 12_000
                // bucket.
                val s = tr.t / 1000 * 1000
                val buyQ = if (tr.buy) tr.q else 0.0
                val b = secs[s]
                if (b == null) {
                    secs[s] = doubleArrayOf(tr.p, tr.p, tr.p, tr.p, tr.q, buyQ)
                    continue
                }
                b[1] = maxOf(b[1], tr.p)
                b[2] = minOf(b[2], tr.p)
                b[3] = tr.p
                b[4] += tr.q
                b[5] += buyQ
            }
        }
        if (secs.isEmpty()) throw RuntimeException("No recent trades for $symbol")

        // Seconds without trades become flat bars at the previous close.
        val out = ArrayList<Candle>()
        var prev = secs.firstEntry()!!.value[0]
        var s = secs.firstKey()
        val lastKey = secs.lastKey()
        while (s <= lastKey) {
            val b = secs[s]
            if (b != null) {
                out += Candle(s, b[0], b[1], b[2], b[3], b[4], b[5])
                prev = b[3]
            } else {
                out += Candle(s, prev, prev, prev, prev, 0.0, 0.0)
            }
            s += 1000
        }
        // The result is capped at 500 bars, the same cap mergeTrade keeps for live 1s charts.
        val tail = out.takeLast(500)
        return MarketData(tail, tail.last().c, tail.first().o, note("Binance Perp"))
    }

    /** GET one relay endpoint; throws [RelayException] on missing token, HTTP errors or network failure. */
    internal fun relayGet(perp: Boolean, name: String, params: Map<String, Any?>): String {
        val token = MarketsEnv.token
            ?: throw RelayException("Add your tracker token in Settings.", 401)
        val request = Request.Builder()
            .url(MarketRelay.restUrl(MarketsEnv.onServer("https://relay.example"), perp, name, params))
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .build()
        try {
            http.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    val e = MarketRelay.classify(
                        response.code, body, response.header("Retry-After"), System.currentTimeMillis()
                    )
                    // Only errors classified as unavailable count as relay failures.
                    if (e.unavailable) MarketRelay.noteFailure()
                    throw e
                }
                MarketRelay.noteOk()
                // This returns from relayGet, so the lines after the catch run only on a network
                // failure.
                return body
            }
        } catch (e: IOException) {
            // Network failure: handled below as an unavailable relay.
        }
        MarketRelay.noteFailure()
        throw RelayException(MarketRelay.UNAVAILABLE, 0, null, true)
    }

    /** Replaces the last candle or appends a newer one. */
    fun mergeCandle(m: MarketData, candle: Candle): MarketData {
        val list = m.candles.toMutableList()
        if (list.isEmpty()) return m
        if (list.last().t == candle.t) {
            list[list.lastIndex] = candle
        } else {
            // Candles older than the last one are dropped.
            if (candle.t <= list.last().t) return m
            list.add(candle)
            // Only one candle is added per call, so one removal keeps the list within MAX_KEEP.
            if (list.size > MAX_KEEP) list.removeAt(0)
        }
        return MarketData(list, candle.c, m.prevClose, m.note, m.extra, m.offlineAt)
    }

    /** Old candles before [tail]'s first one, followed by [tail]. */
    fun mergeTail(old: MarketData?, tail: MarketData): MarketData {
        // With an empty tail the old data stays, if there is any.
        val first = tail.candles.firstOrNull() ?: return old ?: tail
        if (old == null || old.candles.isEmpty()) return tail
        // Old candles at or after the tail's first time are replaced by the tail's own.
        val head = old.candles.filter { it.t < first.t }
        return MarketData(head + tail.candles, tail.last, old.prevClose ?: tail.prevClose, tail.note, tail.extra)
    }

    /** Applies a bookTicker or markPrice stream event to the current tick. */
    fun mergeTick(cur: LiveTick?, name: String, text: String): LiveTick? = runCatching {
        val o = Json.parseToJsonElement(text).jsonObject
        fun d(k: String) = o[k]?.jsonPrimitive?.content?.toDoubleOrNull()
        val base = cur ?: LiveTick()
        when {
            name.endsWith("@bookTicker") -> base.copy(bid = d("b"), ask = d("a"))
            name.contains("@markPrice") -> base.copy(mark = d("p"), index = d("i"), funding = d("r"))
            else -> base
        }
    }.getOrNull() ?: cur

    /** Folds one trade into the 1-second candles. */
    fun mergeTrade(m: MarketData, trade: AggTrade): MarketData {
        val list = m.candles.toMutableList()
        if (list.isEmpty()) return m
        val sec = trade.t / 1000 * 1000
        val last = list.last()
        val buyQty = if (trade.buyerTaker) trade.qty else 0.0
        if (sec == last.t) {
            list[list.lastIndex] = Candle(
                last.t,
                last.o,
                maxOf(last.h, trade.price),
                minOf(last.l, trade.price),
                trade.price,
                trade.qty + last.v,
                (if (!last.tb.isNaN()) last.tb else 0.0) + buyQty,
            )
        } else {
            // Trades older than the last bar are ignored, because bars only move forward.
            if (sec <= last.t) return m
            var t = last.t + 1000
            // A gap longer than ten minutes is not back-filled.
            if (sec - t > 600_000L) t = sec
            while (t < sec) {
                list.add(Candle(t, last.c, last.c, last.c, last.c, 0.0, 0.0))
                t += 1000
            }
            list.add(Candle(sec, trade.price, trade.price, trade.price, trade.price, trade.qty, buyQty))
            while (list.size > 500) list.removeAt(0)
        }
        return MarketData(list, trade.price, m.prevClose, m.note, m.extra, m.offlineAt)
    }

    /**
     * Cleans up a typed symbol for [market]: upper case for exchanges, NSE gets .NS unless it
     * is an index or already has a suffix; anything else (CoinGecko ids) is lower case.
     */
    fun normalise(market: String, raw: String): String {
        val v = raw.trim()
        return when (market) {
            "Binance", "Binance Perp", "US", "CME" -> v.uppercase()
            "NSE" -> {
                val u = v.uppercase()
                // For example, "reliance" becomes "RELIANCE.NS", "^nsei" becomes "^NSEI", and
                // "TATA.BO" stays as it is.
                if (!u.startsWith("^") && !u.contains('.')) "$u.NS" else u
            }
            else -> v.lowercase()
        }
    }

    fun parseAgg(text: String): AggTrade? = runCatching {
        val o = Json.parseToJsonElement(text).jsonObject
        AggTrade(
            o["p"]!!.jsonPrimitive.content.toDouble(),
            o["q"]!!.jsonPrimitive.content.toDouble(),
            o["T"]!!.jsonPrimitive.long,
            o["m"]?.jsonPrimitive?.booleanOrNull != true,
        )
    }.getOrNull()

    /** Entries are [price, quantity]; unknown shapes yield empty sides, and no bids yields null. */
    fun parseDepth(text: String): Depth? {
        val depth = runCatching {
            val o = Json.parseToJsonElement(text).jsonObject
            fun side(a: JsonArray?): List<Pair<Double, Double>> = a?.map {
                Pair(
                    it.jsonArray[0].jsonPrimitive.content.toDouble(),
                    it.jsonArray[1].jsonPrimitive.content.toDouble(),
                )
            } ?: emptyList()
            // Both the REST keys ("bids"/"asks") and the stream keys ("b"/"a") are accepted.
            Depth(side((o["bids"] ?: o["b"]) as? JsonArray), side((o["asks"] ?: o["a"]) as? JsonArray))
        }.getOrNull()
        // A book with asks but no bids still yields null.
        return if (depth != null && depth.bids.isNotEmpty()) depth else null
    }

    fun parseKline(text: String): Candle? = runCatching {
        // A message without a "k" object is not a kline; return null.
        val k = Json.parseToJsonElement(text).jsonObject["k"]?.jsonObject ?: return null
        // Missing or non-numeric fields become 0.0, but a missing "t" makes the whole result null.
        fun d(key: String) = k[key]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 0.0
        Candle(k["t"]!!.jsonPrimitive.long, d("o"), d("h"), d("l"), d("c"), d("v"), d("V"))
    }.getOrNull()

    /** Liquidation event; its USD size uses the average price, or the order price when that is missing. */
    fun parseLiq(text: String): Liq? = runCatching {
        val o = Json.parseToJsonElement(text).jsonObject["o"]!!.jsonObject
        // A missing or zero average price falls back to the order price. For example, q 0.5 at
        // 60_000 gives 30_000 USD.
        val price = o["ap"]?.jsonPrimitive?.content?.toDoubleOrNull()?.takeIf { it > 0.0 }
            ?: o["p"]!!.jsonPrimitive.content.toDouble()
        Liq(
            o["T"]!!.jsonPrimitive.long,
            o["s"]!!.jsonPrimitive.content,
            o["S"]!!.jsonPrimitive.content,
            o["q"]!!.jsonPrimitive.content.toDouble() * price,
        )
    }.getOrNull()

    /** Mini ticker: last price and percent change from the open. */
    fun parseMini(text: String): Pair<Double, Double>? = runCatching {
        val o = Json.parseToJsonElement(text).jsonObject
        val close = o["c"]!!.jsonPrimitive.content.toDouble()
        val open = o["o"]!!.jsonPrimitive.content.toDouble()
        // For example, open 100 and close 103 give 3.0. An open of zero gives 0 rather than
        // dividing by zero.
        Pair(close, if (open != 0.0) (close - open) / open * 100 else 0.0)
    }.getOrNull()

    fun parseTrade(text: String): Trade? = runCatching {
        val o = Json.parseToJsonElement(text).jsonObject
        Trade(
            o["T"]!!.jsonPrimitive.long,
            o["p"]!!.jsonPrimitive.content.toDouble(),
            o["q"]!!.jsonPrimitive.content.toDouble(),
            o["m"]?.jsonPrimitive?.booleanOrNull ?: false,
        )
    }.getOrNull()

    /**
     * Live stream for [names] as (stream, data) pairs, split across sockets by the relay and
     * merged into one flow; each socket sends the token and reconnects on its own (connectFlow).
     */
    fun streamForever(market: String, names: List<String>): Flow<Pair<String, String>> {
        val perp = isPerp(market)
        val groups = MarketRelay.splitStreams(names)
        // One connection per group, all feeding one flow; each group reconnects on its own.
        return merge(*groups.map { group -> connectFlow(perp, group) }.toTypedArray())
    }

    data class AggTrade(
        val price: Double,
        val qty: Double,
        val t: Long,
        val buyerTaker: Boolean,
    )

    data class Liq(
        val t: Long,
        val symbol: String,
        val side: String,
        val usd: Double,
    )

    data class LiveTick(
        val bid: Double? = null,
        val ask: Double? = null,
        val mark: Double? = null,
        val index: Double? = null,
        val funding: Double? = null,
    )
}
