package `fun`.harshit.keelmoney.markets.data

/**
 * Rangos temporales del plotter: parse "<n><sufijo>" → milisegundos y filtrado
 * de un [PData] a una ventana desde ahora.
 */
object PlotRange {

    val PRESETS: List<String> =
        listOf("5m", "15m", "1h", "6h", "24h", "7d", "30d", "90d", "180d", "1y")

    // Sufijos: m|min = minutos, h = horas, d = días, w = semanas,
    // mo|M = meses (30 d), y = años (365 d).
    private val MIN = 60_000.0
    private val re = Regex("""^\s*(\d+(?:\.\d+)?)\s*(mo|min|m|h|d|w|y)\s*$""")

    /** "5m" · "15m" · "1h" · "24h" · "7d" · "1w" · "6mo" · "1y" → ms (acotado a 60 s … 10 años). */
    fun parse(s: String?): Long? {
        val m = re.find(s ?: return null) ?: return null
        val n = m.groupValues[1].toDoubleOrNull() ?: return null
        val unitMs = when (m.groupValues[2]) {
            "mo", "M" -> 30 * 24 * 3_600_000.0
            else -> when (m.groupValues[2].lowercase()) {
                "m", "min" -> MIN
                "h" -> 3_600_000.0
                "d" -> 24 * 3_600_000.0
                "w" -> 7 * 24 * 3_600_000.0
                else -> 365 * 24 * 3_600_000.0 // "y"
            }
        }
        // Clamped to 60 s … 10 years: "0.5m" gives 30_000 and becomes 60_000; "90d" gives
        // 7_776_000_000.
        return (n * unitMs).toLong().coerceIn(60_000L, 10L * 365 * 24 * 3_600_000L)
    }

    /** filtra temporal por ventana ([ms] desde [now]) para un PData; no-op si no hay tiempo. */
    fun trim(d: PData, ms: Long, now: Long = System.currentTimeMillis()): PData = when {
        // Points before now − ms are removed and lines left empty are dropped; untimed series take
        // the else branch unchanged.
        d is PSeries && d.timed -> {
            val from = now - ms
            PSeries(d.lines.map { l ->
                val idx = l.xs.indices.filter { l.xs[it] >= from }
                // Reuses the original line when no point was cut.
                if (idx.size == l.xs.size) l
                else PLine(l.name,
                           DoubleArray(idx.size) { l.xs[idx[it]] },
                           DoubleArray(idx.size) { l.ys[idx[it]] })
            }.filter { it.xs.isNotEmpty() }, true)
        }
        // Log lines with t ≤ 0 carry no time and are always kept.
        d is PLogs -> PLogs(d.lines.filter { it.t <= 0 || it.t >= now - ms })
        else -> d
    }
}
