/*
 * Stores candle series per key as CSV files, where the first line holds the save time in
 * milliseconds. Save merges new candles onto stored ones, keeps the newest, and writes that time,
 * which load returns.
 */
package `fun`.harshit.keelmoney.markets.data

import java.io.File
import java.util.regex.Pattern

/** Disk cache of candles plus the time they were saved. load returns both. */
class CandleCache(private val dir: File, private val keep: Int = 5000) {
    /**
     * Characters outside letters, digits, dot, underscore and hyphen become underscores, so a key
     * like "BTC/USD:1h" maps to BTC_USD_1h.csv.
     */
    private fun file(key: String) =
        File(dir, Pattern.compile("[^A-Za-z0-9._-]").matcher(key).replaceAll("_") + ".csv")

    fun load(key: String): Pair<List<Candle>, Long>? = runCatching {
        val f = file(key); if (!f.exists()) return null
        val lines = f.readLines()
        // A bad timestamp or number makes runCatching yield null, as does a file with no candle
        // rows.
        val updatedAt = lines.first().toLong()
        val cs = lines.drop(1).mapNotNull { line ->
            val p = line.split(',') ; if (p.size < 7) null
            else Candle(p[0].toLong(), p[1].toDouble(), p[2].toDouble(), p[3].toDouble(),
                p[4].toDouble(), p[5].toDouble(), p[6].toDouble())
        }
        if (cs.isNotEmpty()) cs to updatedAt else null
    }.getOrNull()

    fun save(key: String, fresh: List<Candle>) {
        if (fresh.isEmpty()) return
        runCatching {
            dir.mkdirs()
            // Fresh candles win from their first time on: stored t=1..5 plus fresh from t=4 keeps
            // stored 1..3.
            val cached = load(key)?.first.orEmpty().filter { it.t < fresh.first().t }
            val merged = (cached + fresh).takeLast(keep)
            // Write to a temp file first, then replace the cache file with it.
            val tmp = File(dir, file(key).name + ".tmp")
            tmp.bufferedWriter().use { w ->
                w.write(System.currentTimeMillis().toString()); w.newLine()
                for (c in merged) { w.write("${c.t},${c.o},${c.h},${c.l},${c.c},${c.v},${c.tb}"); w.newLine() }
            }
            file(key).delete(); tmp.renameTo(file(key))
        }
    }
}
