/*
 * Loads candles for one market, symbol and interval and returns them as MarketData with a last
 * price, a reference price for change and a note. Binance spot and Binance Perp candles are
 * fetched page by page through Markets.paged and stored with Markets.remember. Perp loads also
 * build a derivatives summary line from the premium index and open interest, and 1s perp is handed
 * to Markets.perpSeconds. Every other market is read from the app's candles endpoint. An empty
 * candle list raises RuntimeException.
 */
package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv
import java.net.URLEncoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

internal class MarketsLoad(private val market: String, private val interval: String, private val want: Int, private val symbol: String) {
    internal suspend operator fun invoke(): MarketData {
        if (market == "Binance") {
            // 1s candles are always loaded as 300
            val count = if (interval == "1s") 300 else want
            // The lambda only routes each page request, given as a limit and an end time, to the
            // spot kline fetch.
            val page = Markets.paged(count) { limit, endTime -> klinesSpot(symbol, interval, limit, endTime) }
            if (page.isEmpty()) throw RuntimeException("Binance returned no candles for $symbol")
            Markets.remember(market, symbol, interval, page)
            val last = page.last().c
            // For want up to 500 the reference is the first candle's open, so change spans the
            // whole window. Above 500, takeIf gives null and the second-to-last close is used.
            // With one candle, maxOf keeps index 0.
            val prev = page.first().o.takeIf { want <= 500 } ?: page[maxOf(page.size - 2, 0)].c
            return MarketData(page, last, prev, Markets.note(market))
        }
        if (market == "Binance Perp") {
            // 1s perp skips paging, remember and the derivatives line, returning what perpSeconds
            // builds.
            if (interval == "1s") return Markets.perpSeconds(symbol)
            val page = Markets.paged(want) { limit, endTime -> klinesPerp(symbol, interval, limit, endTime) }
            if (page.isEmpty()) throw RuntimeException("Binance returned no candles for $symbol")
            Markets.remember(market, symbol, interval, page)
            val sym = symbol
            // The summary is best effort: any fetch or parse failure gives an empty string instead
            // of failing the load. Open interest has its own runCatching, so its failure only
            // drops that part.
            val deriv = runCatching {
                val j = Json
                val prem = j.parseToJsonElement(Markets.relayGet(true, "premiumIndex", mapOf("symbol" to sym))).jsonObject
                val oi = runCatching { j.parseToJsonElement(Markets.relayGet(true, "openInterest", mapOf("symbol" to sym))).jsonObject["openInterest"]?.jsonPrimitive?.content?.toDoubleOrNull() }.getOrNull()
                val mark = prem["markPrice"]?.jsonPrimitive?.double
                val index = prem["indexPrice"]?.jsonPrimitive?.double
                val rate = prem["lastFundingRate"]?.jsonPrimitive?.double?.times(100)
                val next = prem["nextFundingTime"]?.jsonPrimitive?.long ?: 0L
                // milliseconds until the next funding
                val msToFunding = next - System.currentTimeMillis()
                // For example, 5,400,000 ms left reads "1h 30m". A missing funding time defaults
                // to 0, so the difference is negative and reads "soon".
                val fin = if (msToFunding > 0) "${msToFunding / 3600000}h ${(msToFunding / 60000) % 60}m" else "soon"
                // listOfNotNull drops absent parts. Basis needs both prices and a nonzero index;
                // mark 101 and index 100 give +1.000%.
                listOfNotNull(mark?.let { "Mark %.2f".format(it) },
                    index?.let { "Index %.2f".format(it) },
                    if (mark != null && index != null && index != 0.0) "Basis %+.3f%%".format((mark - index) / index * 100) else null,
                    rate?.let { "Funding %+.4f%% (next in $fin)".format(it) },
                    oi?.let { "Open interest %,.0f".format(it) },
                ).joinToString("  ·  ")
            }.getOrDefault("")
            val last = page.last().c
            val prev = page.first().o.takeIf { want <= 500 } ?: page[maxOf(page.size - 2, 0)].c
            return MarketData(page, last, prev, Markets.note(market), deriv)
        }
        // Clamps the request to 300..5000: want 100 asks for 300, and want 8000 asks for 5000.
        val limit = maxOf(300, minOf(want, 5000))
        val j = MarketsEnv.api.get("/actions/markets/candles?market=${URLEncoder.encode(market, "UTF-8")}&symbol=${URLEncoder.encode(symbol, "UTF-8")}&interval=${URLEncoder.encode(interval, "UTF-8")}&limit=$limit")
        // Entries that are not arrays, or have fewer than five items, are skipped. Time is read as
        // a double and then truncated to Long. Volume at index 5 defaults to 0.0.
        val candles = j.arr("candles").mapNotNull { el ->
            val a = el as? JsonArray ?: return@mapNotNull null
            if (a.size < 5) return@mapNotNull null
            Candle(
                a[0].jsonPrimitive.double.toLong(),
                a[1].jsonPrimitive.double,
                a[2].jsonPrimitive.double,
                a[3].jsonPrimitive.double,
                a[4].jsonPrimitive.double,
                a.getOrNull(5)?.jsonPrimitive?.doubleOrNull ?: 0.0,
            )
        }
        if (candles.isEmpty()) throw RuntimeException(j.str("error") ?: "No candles for $symbol")
        // The server's last price and non-blank note win over local fallbacks. prevClose stays
        // null if the server omits it.
        return MarketData(candles, j.dbl("last") ?: candles.last().c, j.dbl("prevClose"), j.str("note")?.takeIf { it.isNotBlank() } ?: Markets.note(market))
    }

    companion object {
        /**
         * The spot and perp fetchers differ only in the boolean passed to Markets.klines.
         */
        internal fun klinesSpot(symbol: String, interval: String, limit: Int, endTime: Long?) =
            Markets.klines(false, symbol, interval, limit, endTime)

        internal fun klinesPerp(symbol: String, interval: String, limit: Int, endTime: Long?) =
            Markets.klines(true, symbol, interval, limit, endTime)
    }
}
