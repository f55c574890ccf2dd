/*
 * Caches each symbol's funding interval and next-funding time from the markets API in a concurrent
 * map shared by all callers. load skips entries younger than five minutes. Otherwise it tries the
 * per-symbol query, then the top-1000 listing, and takes the row whose symbol matches exactly.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.MarketsEnv
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Shared funding metadata cache (interval + next-funding) per symbol; an entry
 *  younger than 5 min is not reloaded. */
internal object FundingMeta {
    class Info(val intervalMs: Double, val nextMs: Long, val at: Long)
    val map = java.util.concurrent.ConcurrentHashMap<String, Info>()

    private fun pick(sym: String, rows: List<JsonElement>): JsonObject? =
        rows.firstOrNull { ((it as? JsonObject)?.get("symbol") as? JsonPrimitive)?.content == sym } as? JsonObject

    private fun num(o: JsonObject, k: String): Double? = jsonNum(o[k])
    private fun rowsOf(el: JsonElement): List<JsonElement> =
        (el as? JsonObject)?.get("rows") as? JsonArray ?: emptyList()

    suspend fun load(sym: String) {
        val cur = map[sym]
        // A failed or empty load stores nothing, so the next call fetches again.
        if (cur != null && System.currentTimeMillis() - cur.at < 300_000) return
        // An exception or a missing row both fall through to the broader listing.
        val o = runCatching {
            pick(sym, rowsOf(MarketsEnv.api.getJson("/actions/markets/funding?symbol=$sym")))
        }.getOrNull() ?: runCatching {
            pick(sym, rowsOf(MarketsEnv.api.getJson("/actions/markets/funding?top=1000")))
        }.getOrNull() ?: return
        val now = System.currentTimeMillis()
        // Non-positive intervals and negative minutes count as absent.
        val hours = num(o, "intervalHours")?.takeIf { it > 0 }
        val mins = num(o, "minutesToNext")?.takeIf { it >= 0 }
        // An entry is written only when at least one field is usable. The interval defaults to 8
        // hours, and a missing next time becomes Long.MIN_VALUE. For example, minutesToNext 30
        // gives now + 1,800,000 ms.
        if (hours != null || mins != null) map[sym] = Info(
            (hours ?: 8.0) * 3_600_000,
            if (mins != null) now + (mins * 60_000).toLong() else Long.MIN_VALUE,
            now)
    }
}
