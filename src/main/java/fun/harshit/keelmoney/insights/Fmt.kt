package `fun`.harshit.keelmoney.insights

import java.time.Instant
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow

/**
 * Display formatting for the insights screens.
 *
 * Level values ([price]) render raw and are never prefixed with '+'.
 *
 * Pure Kotlin, no UI deps.
 */
object Fmt {

    /**
     * Locale.US fixes '.' as the decimal point and ',' as the grouping mark on every device;
     * plain() trims zeros after '.', so it depends on this.
     */
    private fun f(fmt: String, vararg a: Any?): String = String.format(Locale.US, fmt, *a)

    /** `+0.67%` / `-1.20%` / `0.00%`. */
    fun pct(v: Double?, decimals: Int = 2): String {
        if (v == null) return "-"
        val a = abs(v)
        // Values that round to zero at this precision render without a sign.
        val isZero = a < 10.0.pow(-decimals) * 0.5
        val s = f("%.${decimals}f", a)
        return when {
            // Formats a literal 0.0 so a negative value that rounds away can never show a minus
            // sign.
            isZero -> f("%.${decimals}f", 0.0) + "%"
            v > 0 -> "+$s%"
            else -> "-$s%"
        }
    }

    /** `+33 bp` / `-4 bp` / `0 bp`. */
    fun bp(v: Double?): String {
        if (v == null) return "-"
        // Math.round rounds halves up, so -0.5 gives "0 bp" and 0.5 gives "+1 bp"; abs() keeps the
        // sign from doubling.
        val r = Math.round(v)
        return if (r == 0L) "0 bp" else (if (r > 0L) "+" else "-") + abs(r) + " bp"
    }

    /** Raw level: `24000`, `4,481.08`, `0.4621`. No '+' prefix, EVER. */
    fun price(v: Double?): String {
        if (v == null) return "-"
        val a = abs(v)
        return when {
            // The magnitude picks the precision but v is formatted, so negatives keep their '-':
            // 24000.4 -> "24,000", 4481.08 -> "4,481.08", 0.46213 -> "0.4621".
            a >= 10_000 -> f("%,.0f", v)
            a >= 1 -> f("%,.2f", v)
            else -> f("%.4f", v)
        }
    }

    /** Display the parsed field when present, else the raw string (raw fallback). */
    fun fig(x: Fig?, unit: String?): String? {
        if (x == null) return null
        val n = x.num
        // The raw string is returned as is, and may itself be null.
        if (x.wasText || n == null) return x.raw // raw fallback (e.g. "4.75%-5.00%")

        val u = (unit ?: "").trim()
        var s = plain(n, 3)
        // "%", a single non-letter symbol or a magnitude letter (K/M/B/T) is
        // appended directly; any other unit follows after a space.
        if (u.isNotEmpty()) {
            // "%" or a one-character non-letter is glued on ("5.25%"), as are K/M/B/T in either
            // case ("12k"); anything else returns early with a space ("12 bn").
            val isSymbol = u == "%" || (u.length == 1 && !u[0].isLetter())
            val isMagnitude = u.uppercase() in setOf("K", "M", "B", "T")
            s = if (isSymbol || isMagnitude) s + u else return "$s $u"
        }
        return s
    }

    /** Plain number with thousands separators, trailing zeros/dot trimmed, and
     *  a stable `-0` -> `0`. */
    fun plain(v: Double, maxDecimals: Int = 2): String {
        var s = f("%,.${maxDecimals}f", v)
        // Trims only when a '.' exists, so "1,000" keeps its zeros; 1.50 -> "1.5", and -0.001 ->
        // "-0.00" -> "-0" -> "0".
        if (s.contains('.')) s = s.trimEnd('0').trimEnd('.')
        return if (s == "-0") "0" else s
    }

    /** Map a confidence to a rounded percentage label, or to its word in
     *  sentence case. Accepts either `{fraction}` or `{word}` from [Confidence]. */
    fun confidence(c: Confidence?): String? = when {
        c == null -> null
        // A fraction wins over a word when both are set: 0.675 -> "68%".
        c.fraction != null -> "${Math.round(c.fraction * 100)}%"
        c.word != null -> c.word.replaceFirstChar { it.uppercase() }
        else -> null
    }

    /** True for a sample size below 8. */
    fun weak(n: Int?): Boolean = n != null && n < Study.WEAK_N

    /**
     * "As of" line for the briefing header: date and time in IST.
     * Returns null when the timestamp is absent/invalid.
     */
    fun dataAsOf(iso: String?): String? {
        if (iso == null) return null
        // Unparseable input yields null; the output looks like "5 Mar, 09:05 IST", with a 24-hour,
        // zero-padded time.
        val ms = InsightsParse.isoToMs(iso) ?: return null
        val t = Instant.ofEpochMilli(ms).atZone(IST)
        val date = "${t.dayOfMonth} " + t.month.getDisplayName(TextStyle.SHORT, Locale.US)
        return "$date, ${f("%02d:%02d", t.hour, t.minute)} IST"
    }

    /** "NN Mon YYYY" for a release-day heading; falls back to the raw string. */
    fun dayLabel(iso: String?): String? {
        val ld = try {
            // take(10) keeps the date part of a full timestamp; a null iso throws here and is
            // caught, so null comes back.
            LocalDate.parse(iso!!.take(10))
        } catch (e: Throwable) {
            null
        }
        if (ld == null) return iso
        return "${ld.dayOfMonth} ${ld.month.getDisplayName(TextStyle.SHORT, Locale.US)} ${ld.year}"
    }

    /**
     * One-line consensus summary: the forecast when present, otherwise the
     * previous value for comparison.
     */
    fun consensusLine(
        forecast: Fig?,
        previous: Fig?,
        unit: String?,
        derived: Boolean = false,
    ): String = when {
        // derived only matters when a forecast exists, so it is checked first.
        forecast?.raw != null && derived -> "Estimated from previous (no consensus available)"
        forecast?.raw != null -> "Forecast ${fig(forecast, unit)}"
        else -> {
            val p = fig(previous, unit)
            "No consensus available" +
                (if (p == null) "" else ": compared with previous $p")
        }
    }

    /** Importance level as a word: 3 -> high, 2 -> medium, anything else -> low. */
    fun importanceLabel(i: Int): String = when (i) {
        3 -> "High importance"
        2 -> "Medium importance"
        else -> "Low importance"
    }

    /** Event-bucket normalized verdict -> display label. */
    fun classLabel(cls: String?): String? {
        if (cls == null) return null
        // Lowercases and drops '_', '-' and ' ': "In_Line" and "in-line" both become "inline"; an
        // input made only of those characters maps to null.
        val c = cls.lowercase().replace(Regex("[_\\- ]"), "")
        return when (c) {
            // ── Primary verdict vocabulary ──
            "beat" -> "Beat"
            "miss" -> "Miss"
            "inline" -> "In line"

            // ── Legacy written forms + aliases ──
            "above" -> "Beat"
            "below" -> "Miss"
            "match" -> "In line"
            "inlinewithforecast" -> "In line"
            "positive" -> "Beat"
            "negative" -> "Miss"
            "neutral" -> "In line"

            // Empty verdict: no label.
            "" -> null
            // Unknown string: return title-cased raw.
            else -> cls.replaceFirstChar { it.uppercase() }
        }
    }

    /** Event-bucket normalized verdict -> tone: Beat is Up, Miss is Down,
     *  anything else Neutral. */
    fun classTone(cls: String?): Tone = when (classLabel(cls)) {
        "Beat" -> Tone.Up
        "Miss" -> Tone.Down
        else -> Tone.Neutral
    }

    /** Horizon word -> reader language: "1d" -> "over 1 day", "4h" -> "over 4
     *  hours". Reader-facing copy only — never feed this to a key lookup. */
    fun horizonWords(h: String?): String? {
        if (h == null) return null
        val s = h.trim().lowercase()
        if (s.isEmpty()) return null
        // Text that does not match is lowercased and prefixed with "over "; "m" means minutes
        // here.
        val m = Regex("^(\\d+)\\s*(d|day|days|h|hr|hrs|hour|hours|w|wk|week|weeks|bar|bars|m|min|mins)$")
            .matchEntire(s) ?: return "over $s"
        // A digit run beyond the Int range throws NumberFormatException.
        val n = m.groupValues[1].toInt()
        val unit = when (m.groupValues[2]) {
            "d", "day", "days" -> "day"
            "h", "hr", "hrs", "hour", "hours" -> "hour"
            "w", "wk", "week", "weeks" -> "week"
            "m", "min", "mins" -> "minute"
            else -> "bar"
        }
        // Only exactly 1 is singular: "0d" -> "over 0 days".
        return "over $n $unit" + if (n == 1) "" else "s"
    }

    /** 10 -> "10%"; a fraction up to 1 is scaled to a percentage first. */
    fun hitRate(v: Double?): String? {
        if (v == null) return null
        // Exactly 1.0 counts as a fraction and shows "100%"; 0.62 -> "62%".
        val pct = if (v <= 1) v * 100 else v
        return "${Math.round(pct)}%"
    }

    /** Render one backtest entry in reader language. */
    fun backtestLine(b: Backtest): String {
        val rule = b.rule.trimEnd(':')
        // The other fields are ignored when the entry is flagged as not meaningful.
        if (b.notMeaningful) return "$rule: not enough history yet" + (b.note?.let { " ($it)" } ?: "")
        val parts = mutableListOf<String>()
        b.n?.let { parts += if (it == 1) "1 case" else "$it cases" } ?: parts.add("sample size not given")
        hitRate(b.hitRate)?.let { parts += "hit rate $it" }
        // The horizon attaches to the average when there is one, and otherwise stands alone.
        b.avgFwdReturn?.let {
            parts += "avg ${pct(it, 1)}" + (horizonWords(b.horizon)?.let { h -> " $h" } ?: "")
        } ?: horizonWords(b.horizon)?.let { parts += it }
        b.samplePeriod?.let {
            // Two four-digit numbers joined by a hyphen or en dash become "A to B".
            parts += it.replace(Regex("(\\d{4})\\s*[-–]\\s*(\\d{4})"), "$1 to $2")
        }
        return "$rule: " + parts.joinToString(", ")
    }

    /** Reaction columns in display order. */
    val reactionKeys = listOf("nifty_1d", "spx_1d", "gold_1d", "dxy_1d", "us10y_bp_1d", "btc_1d", "usdinr_1d")

    /**
     * The fallback strips "_1d" before "_bp", so "us2y_bp_1d" -> "Us2y".
     */
    fun reactionLabel(key: String): String = when (key) {
        "nifty_1d" -> "Nifty"
        "spx_1d" -> "S&P"
        "gold_1d" -> "Gold"
        "dxy_1d" -> "DXY"
        "us10y_bp_1d" -> "US10Y"
        "btc_1d" -> "BTC"
        "usdinr_1d" -> "USD/INR"
        else -> key.removeSuffix("_1d").removeSuffix("_bp").replace('_', ' ')
            .replaceFirstChar { it.uppercase() }
    }

    /** Keys ending in `_bp` (before any `_1d`) are in basis points; everything else in %. */
    fun isBp(key: String): Boolean = key.removeSuffix("_1d").endsWith("_bp")

    fun reactionText(key: String, v: Double?): String =
        if (isBp(key)) bp(v) else pct(v)

    /** The API's reaction map -> (key, value) pairs: columns outside
     *  [reactionKeys] in source order, followed by the known columns in
     *  [reactionKeys] order. */
    fun orderedReactions(r: Map<String, Double>): List<Pair<String, Double>> {
        // Known keys absent from r are dropped rather than shown empty.
        val known = reactionKeys.mapNotNull { k -> r[k]?.let { Pair(k, it) } }
        return r.filterKeys { it !in reactionKeys }
            .map { Pair(it.key, it.value) } + known
    }
}
