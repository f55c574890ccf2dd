package `fun`.harshit.keelmoney.insights

/** Run-length segmenting over a regime timeline. */
internal object MonthMath {
    data class Seg(val name: String, val days: Int)

    /** Distinct regimes with day counts, largest first. */
    fun distinct(tl: List<RegimeDay>): List<Seg> =
        tl.groupBy { it.regime }.map { (n, v) -> Seg(n, v.size) }.sortedByDescending { it.days }

    /** Consecutive runs of the same regime. */
    fun runs(tl: List<RegimeDay>): List<Seg> {
        val out = mutableListOf<Seg>()
        for (d in tl) {
            // Extends the last run instead of adding one, so A,A,B,A gives A 2, B 1, A 1.
            if (out.isNotEmpty() && out.last().name == d.regime) out[out.lastIndex] = out.last().copy(days = out.last().days + 1)
            else out += Seg(d.regime, 1)
        }
        return out
    }

    /**
     * Totals are days per regime, not streaks; ties keep first-seen order.
     */
    fun summary(tl: List<RegimeDay>): String =
        if (tl.isEmpty()) "No regime history yet"
        else "Regimes over ${tl.size} days: " + distinct(tl).joinToString { "${Tones.regimeLabel(it.name)} ${it.days} days" }
}
