package `fun`.harshit.keelmoney.insights

import kotlin.math.abs

/** Calendar slices and reaction averaging. */
object Events {

    /** Events sorted by time ascending (unknown times last), then by importance descending. */
    fun sorted(events: List<EventItem>): List<EventItem> =
        events.sortedWith(
            compareBy<EventItem> { it.timeMs ?: Long.MAX_VALUE }
                .thenByDescending { it.importance },
        )

    /**
     * Released means raw actual text is present, even if it did not parse to a number.
     */
    fun released(e: EventItem): Boolean = e.actual?.raw != null

    /**
     * The next high-impact release the user should care about.
     * Strict `>= threshold` importance filter, skips released events, and keeps
     * a 15-minute grace window so a just-now event stays visible while awaiting data.
     */
    fun nextImportant(
        events: List<EventItem>,
        nowMs: Long,
        minImportance: Int = 3,
    ): EventItem? =
        events
            .filter { ev ->
                ev.importance >= minImportance &&
                    !released(ev) &&
                    (ev.timeMs ?: Long.MIN_VALUE) >= nowMs - 15 * 60_000L
            }
            .minByOrNull { it.timeMs ?: Long.MAX_VALUE }

    /** "in 2h 5m", "in 40 min", "in under 1 min", "Now", "Awaiting data", "Released". */
    fun countdown(nowMs: Long, e: EventItem): String {
        if (released(e)) return "Released"
        val t = e.timeMs ?: return ""
        var diff = t - nowMs
        // The 15-minute window matches the grace period in nextImportant; older unreleased events
        // read "Awaiting data".
        if (diff <= 0) return if (diff > -15 * 60_000L) "Now" else "Awaiting data"
        if (diff < 60_000L) return "in under 1 min"
        // Rounds up to whole minutes, so 61 s shows "in 2 min" and exactly 3_600_000 ms shows "in
        // 1h".
        val mins = (diff + 59_999) / 60_000
        return when {
            mins < 60 -> "in $mins min"
            mins < 24 * 60 -> {
                val h = mins / 60
                val m = mins % 60
                "in ${h}h" + if (m != 0L) " ${m}m" else ""
            }
            else -> {
                val days = mins / (24 * 60)
                val h = (mins / 60) % 24
                "in ${days}d" + if (h != 0L) " ${h}h" else ""
            }
        }
    }

    /**
     * Average each asset's reaction across past prints whose surprise class
     * matches one of the wanted sides. Returns the averages and the row count.
     */
    fun averageReactions(
        history: List<HistoryRow>,
        wanted: Set<String>,
    ): Pair<Map<String, Double>, Int> {
        // Labels are lowercased with spaces removed before matching; a null label never matches.
        val side = history.filter { h ->
            Fmt.classLabel(h.surpriseClass)?.lowercase()?.replace(" ", "") in wanted
        }
        val out = LinkedHashMap<String, Double>()
        val keys = side.flatMap { it.reactions.keys }.distinct()
        for (k in keys) {
            // Each key is averaged only over rows that carry it, so its sample can be smaller than
            // the returned row count.
            val vals = side.mapNotNull { it.reactions[k] }
            if (vals.isNotEmpty()) out[k] = vals.average()
        }
        return out to side.size
    }

    /**
     * Beat/miss reactions and counts. Observed data wins over the history
     * averages when it carries data for the side.
     */
    fun beatMiss(
        ob: Observed?,
        history: List<HistoryRow>,
    ): Triple<Map<String, Double>, Map<String, Double>, Pair<Int, Int>> {
        val (beatAvg, beatN) = averageReactions(history, setOf("beat"))
        val (missAvg, missN) = averageReactions(history, setOf("miss"))
        val beat = ob?.beat?.takeIf { it.isNotEmpty() } ?: beatAvg
        val miss = ob?.miss?.takeIf { it.isNotEmpty() } ?: missAvg
        // Observed counts are used whenever present, even if the maps above fell back to history
        // averages.
        return Triple(beat, miss, (ob?.beatN ?: beatN) to (ob?.missN ?: missN))
    }

    private fun indiaLine(
        lines: MutableList<String>,
        label: String,
        r: Map<String, Double>,
        n: Int,
    ) {
        val parts = listOfNotNull(
            r["nifty_1d"]?.let { "Nifty ${Fmt.pct(it)}" },
            r["usdinr_1d"]?.let { "USD/INR ${Fmt.pct(it)}" },
        )
        if (parts.isEmpty()) return
        // A count of zero omits the case count and passes null to the weak-evidence check.
        val cn = if (n > 0) " ($n cases)" else ""
        lines += "$label: ${parts.joinToString(", ")} on average$cn" +
            if (Fmt.weak(if (n > 0) n else null)) ", weak evidence" else ""
    }

    /** The India read, built from the beat/miss averages. */
    fun indiaLines(
        history: List<HistoryRow>,
        ob: Observed?,
        playbook: Playbook?,
    ): List<String> {
        val (beat, miss, counts) = beatMiss(ob, history)
        val lines = mutableListOf<String>()
        indiaLine(lines, "When it came above forecast", beat, counts.first)
        indiaLine(lines, "When it came below forecast", miss, counts.second)
        playbook?.indiaLink?.let { lines += it }
        return lines
    }

    /** Compare one number, routing derived estimates to "estimate", not "forecast". */
    fun surprise(
        actual: Fig?,
        forecast: Fig?,
        previous: Fig?,
        unit: String?,
        derived: Boolean = false,
    ): Surprise? {
        val a = actual?.num ?: return null
        val against = forecast?.num
        // Derived estimates are flagged like a previous-value reference even when a forecast
        // number exists.
        val refIsPrevious = against == null || derived
        val ref = against
            ?: previous?.num
            ?: return Surprise(Tone.Neutral, "Released", null, true)
        val diff = a - ref
        val vs = when {
            against == null -> "previous"
            derived -> "estimate"
            else -> "forecast"
        }
        // Equality tolerant of float noise: 5895 vs 5894.999999999999 is "in line", not a miss.
        val tol = maxOf(1e-9, abs(ref) * 1e-6)
        if (abs(diff) <= tol) {
            return Surprise(Tone.Neutral, "In line with $vs", 0.0, refIsPrevious)
        }
        val mag = Fmt.fig(Fig(raw = null, num = abs(diff), wasText = false), unit)
        val tone = if (diff > 0) Tone.Up else Tone.Down
        val word = if (diff > 0) "Above" else "Below"
        return Surprise(tone, "$word $vs" + (if (mag != null) " by $mag" else ""), diff, refIsPrevious)
    }

    /** "1h set, 5m set" reminders summary. */
    fun remindersText(r: Reminders?): String {
        // Only when both flags are null does this say "No reminders"; a single null shows "off".
        if (r == null || (r.h1 == null && r.m5 == null)) return "No reminders"
        return "1h ${if (r.h1 == true) "set" else "off"}, 5m ${if (r.m5 == true) "set" else "off"}"
    }
}
