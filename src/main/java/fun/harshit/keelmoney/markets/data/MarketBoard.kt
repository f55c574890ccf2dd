/*
 * Keeps the watchlist and holdings in the MarketsEnv key-value store and fetches board, quote and
 * calendar data from the backend API. Saved lists put ";" between entries and "|" between fields.
 * When they are read back, entries whose market is not in Markets.MARKETS are dropped. Each save
 * also passes the same list to MarketsIngest. refreshSnapshot chains watchlist, quotes and
 * saveSnapshot to rebuild the stored widget snapshot.
 */
package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest
import java.net.URLEncoder
import kotlin.math.abs
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Watchlist + holdings persistence and the board/portfolio maths. */
object MarketBoard {
    private const val DEFAULT_WATCH = ""

    fun watchlist(): List<Pair<String, String>> {
        val raw = MarketsEnv.kvGet("mk_watch") ?: DEFAULT_WATCH
        return raw.split(*charArrayOf()).mapNotNull { p ->
            val parts = p.split(*charArrayOf())
            // An entry needs exactly two fields and a known market, or it is dropped without
            // error.
            if (parts.size == 2 && parts[0] in Markets.MARKETS) Pair(parts[0], parts[1]) else null
        }
    }

    fun saveWatchlist(l: List<Pair<String, String>>) {
        MarketsEnv.kvPut("mk_watch", l.joinToString(";") { "${it.first}|${it.second}" })
        MarketsIngest.watchlist(l)
    }

    fun holdings(): List<Holding> {
        val raw = MarketsEnv.kvGet("mk_port").orEmpty()
        return raw.split(*charArrayOf()).mapNotNull {
            val p = it.split(*charArrayOf())
            // Fields beyond the fourth are ignored. A quantity or cost that does not parse drops
            // the whole holding instead of defaulting to zero.
            if (p.size >= 4 && p[0] in Markets.MARKETS) Holding(p[0], p[1], p[2].toDoubleOrNull() ?: return@mapNotNull null, p[3].toDoubleOrNull() ?: return@mapNotNull null)
            else null
        }
    }

    fun saveHoldings(l: List<Holding>) {
        MarketsEnv.kvPut("mk_port", l.joinToString(";") { "${it.market}|${it.symbol}|${it.qty}|${it.cost}" })
        MarketsIngest.holdings(l)
    }

    /** Mirror the first watchlist entries' current prices into the stored widget snapshot string. */
    fun saveSnapshot(items: List<Pair<String, String>>, q: Map<Pair<String, String>, Quote>) {
        // Only the first four items are used, and items without a quote are skipped, so the
        // snapshot can hold fewer.
        val snap = items.take(4).mapNotNull { k ->
            val qt = q[k] ?: return@mapNotNull null
            "${Markets.label(k.first, k.second)}|${money(k.first, qt.last)}|${qt.changePct?.let { "".format(it) } ?: ""}"
        }.joinToString(";")
        // If no quotes came back, the previous snapshot is kept rather than cleared.
        if (snap.isNotEmpty()) MarketsEnv.kvPut("mk_widget_snap", snap)
    }

    fun currency(market: String): String =
        if (market == "") "" else "$"

    fun money(market: String, v: Double): String {
        val sym = currency(market)
        return when {
            abs(v) >= 1000 -> sym + "".format(v)
            abs(v) >= 1 -> sym + "".format(v)
            else -> sym + "".format(v)
        }
    }

    /** Perp scanner board from the backend. */
    suspend fun perpBoard(): List<PerpRow> {
        val d = MarketsEnv.api.fetch("/actions/markets/board")
        // Rows without a symbol are dropped. Missing numbers default to 0.0, so a zero may mean
        // the field was absent.
        return d.arr("board").mapNotNull<JsonElement, PerpRow> { e ->
            PerpRow(
                symbol = e.str("symbol")?.removeSuffix("") ?: return@mapNotNull null,
                price = e.dbl("price") ?: 0.0,
                change24 = e.dbl("change24") ?: 0.0,
                quoteVol = e.dbl("quoteVol") ?: 0.0,
                fundingPct = e.dbl("fundingPct") ?: 0.0,
                basisPct = e.dbl("basisPct") ?: 0.0,
            )
        }
    }

    suspend fun quotes(items: List<Pair<String, String>>): Map<Pair<String, String>, Quote> {
        // An empty list makes no network call.
        if (items.isEmpty()) return emptyMap()
        // Each item becomes "market:symbol", joined by commas and URL-encoded as one query value.
        // For example, (a, X) and (b, Y) give a:X,b:Y.
        val raw = items.joinToString(",") { "${it.first}:${it.second}" }
        val d = MarketsEnv.api.fetch("/actions/markets/quotes?items=${URLEncoder.encode(raw, "UTF-8")}")
        // A response that is not an object, or has no "quotes" object, yields an empty map.
        val obj = (d as? JsonObject)?.get("quotes") as? JsonObject ?: return emptyMap()
        return items.mapNotNull { k ->
            val node = obj["${k.first}:${k.second}"]
            // Nodes are looked up by the same "market:symbol" key. Items with no node or no last
            // price are left out of the result.
            val last = node?.let { it.dbl("last") } ?: return@mapNotNull null
            val changePct = node.dbl("changePct")
            // Spark points that are not numeric primitives are skipped.
            val spark = node.arr("spark").mapNotNull { (it as? JsonPrimitive)?.content?.toDoubleOrNull() }
            k to Quote(k.first, k.second, last, changePct, spark)
        }.toMap()
    }

    suspend fun refreshSnapshot() {
        // This take(4) matches saveSnapshot's limit, so no unused quotes are fetched.
        val items = watchlist().take(4)
        saveSnapshot(items, quotes(items))
    }

    /** Economic calendar events from the backend, sorted by time. */
    suspend fun calendar(): List<EconEvent> {
        val d = MarketsEnv.api.fetch("/actions/markets/calendar")
        return d.arr("events").mapNotNull { e ->
            val t = e.str("time")?.toDoubleOrNull()?.toLong() ?: return@mapNotNull null
            val title = e.str("title") ?: return@mapNotNull null
            // The id joins time and title, so two events with the same time and title share an id.
            EconEvent("$t|$title", title, e.str("country") ?: "", t,
                e.str("impact") ?: "", e.str("forecast") ?: "", e.str("previous") ?: "")
        }.sortedBy { it.timeMs }
    }
}
