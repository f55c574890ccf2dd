package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Server-computed markets indicators. Catalog is fetched from /actions/markets/indicators and
 * cached; server type ids are "srv:" prefixed, sending the plain candle array to compute.
 */
object ServerIndicators {
    const val PREFIX = "srv:"

    @Volatile
    private var cache: List<SrvInd> = emptyList()

    fun cached(): List<SrvInd> = cache

    /** Fetch (and cache) the server catalog. An empty result does not replace the cache. */
    suspend fun catalog(force: Boolean = false): List<SrvInd> {
        // Without force, any non-empty cache is returned with no request, and an empty cache
        // always refetches.
        if (!force && cache.isNotEmpty()) return cache
        val root = MarketsEnv.api.get("/actions/markets/indicators")
        return root.arr("indicators").mapNotNull { e ->
            val name = e.str("name") ?: return@mapNotNull null
            SrvInd(
                name = name,
                title = e.str("title") ?: name,
                category = e.str("category") ?: "other",
                description = e.str("description") ?: "",
                params = e.arr("params").mapNotNull { p ->
                    SrvParam(p.str("name") ?: return@mapNotNull null, p.dbl("default") ?: 0.0)
                },
            )
        }.also { if (it.isNotEmpty()) cache = it }
    }

    /**
     * Strips the prefix so both prefixed and bare ids match; this is null until the catalog has
     * been cached.
     */
    fun find(type: String): SrvInd? = cache.find { it.name == type.removePrefix(PREFIX) }

    fun label(inst: Inst): String {
        val d = find(inst.type)
        val t = d?.title ?: inst.type.removePrefix(PREFIX)
        // Whole numbers are shown without a decimal part.
        return "$t${if (inst.params.isEmpty()) "" else " (" + inst.params.joinToString(",") { p ->
            val whole = p.toLong()
            if (p == whole.toDouble()) whole.toString() else p.toString()
        } + ")"}"
    }

    /** Compute via the server. Returns null when the server reports an error. */
    suspend fun compute(inst: Inst, candles: List<Candle>, color: Long): SrvResult? {
        val names = find(inst.type)?.params?.map { it.name } ?: emptyList()
        // Send at most the last 500 candles.
        val window = candles.takeLast(500)
        // Values pair with catalog param names by position. Extra values, or all values when the
        // type is not cached, are not sent.
        val params = buildJsonObject { inst.params.forEachIndexed { i, v -> names.getOrNull(i)?.let { put(it, v) } } }
        val body = buildJsonObject {
            put("indicator", inst.type.removePrefix(PREFIX))
            put("params", params)
            put("candles", JsonArray(window.map {
                // Each candle goes as one row in the order t, o, h, l, c, v.
                JsonArray(listOf(it.t, it.o, it.h, it.l, it.c, it.v).map { x -> JsonPrimitive(x) })
            }))
        }
        val r = MarketsEnv.api.post("/actions/markets/indicators/compute", body)
        if (r.str("error") != null) return null
        // Left-pad series to the full candle length: window of N maps to the last N slots.
        val pad = candles.size - window.size
        val palette = Indicators.PALETTE
        // For example, 800 candles give a 500 window and a pad of 300. Value j lands at slot
        // j+300, slots 0..299 stay NaN, and values past the window are dropped.
        val lines = r.arr("series").mapIndexed { si, s ->
            val vals = DoubleArray(candles.size) { Double.NaN }
            ((s as? JsonObject)?.get("values") as? JsonArray)?.forEachIndexed { j, v ->
                // Index by array position; JSON nulls become NaN.
                if (j < window.size) vals[j + pad] = if (v is JsonNull) Double.NaN else v.jsonPrimitive.doubleOrNull ?: Double.NaN
            }
            // The first series uses the caller's color; later ones take palette entries from index
            // 4, wrapping round.
            Line(s.str("name") ?: label(inst), vals, if (si == 0) color else palette[(si + 3) % palette.size])
        }
        return SrvResult(
            overlay = r.str("overlay") == "true",
            lines = lines,
            levels = r.arr("levels").mapNotNull { it.jsonPrimitive.doubleOrNull },
            lo = r.dbl("lo"), hi = r.dbl("hi"),
        )
    }
}
