package `fun`.harshit.keelmoney.markets.ui

/**
 * Option lists, symbol filtering and pill layout math shared by the chart's pickers.
 *
 * Everything here is a plain function over `List<String>` so it's unit-testable without Compose.
 */
object ChartPick {

    /** Sentinel value for a custom entry. */
    const val CUSTOM = "custom"

    /** Price-history ranges as (value, label) pairs. */
    val HISTORY: List<Pair<String, String>> = listOf(
        "default" to "Default",
        "1d" to "1D",
        "7d" to "7D",
        "30d" to "30D",
        "90d" to "90D",
        "1y" to "1Y",
        "3y" to "3Y",
        "5y" to "5Y",
        "max" to "Max",
    )

    /** Slots 1 to 4 as (value, label) pairs. */
    val SLOTS: List<Pair<String, String>> = (1..4).map { Pair(it.toString(), it.toString()) }

    /** The [normalised] symbol to offer for [query], or null when either is blank or when
     *  [symbols] is non-empty and already holds it (ignoring case). */
    fun addCandidate(
        query: String,
        normalised: String,
        symbols: List<String>,
    ): String? = when {
        query.isBlank() -> null
        normalised.isBlank() -> null
        // The case-insensitive match means "aapl" is not offered when "AAPL" is already listed.
        symbols.isNotEmpty() && symbols.any { it.equals(normalised, ignoreCase = true) } -> null
        else -> normalised
    }

    /** Concatenates custom, presets and watch in that order, dropping duplicates. */
    fun merge(
        watch: List<String>,
        presets: List<String>,
        custom: List<String>,
    ): List<String> {
        // distinct keeps the first occurrence, so a symbol in both custom and watch stays at its
        // custom position. Matching is case-sensitive here, unlike addCandidate.
        return (custom + (presets + watch)).distinct()
    }

    /** Symbols whose code or label contains the trimmed [query], ignoring case; a blank query keeps all. */
    fun filter(symbols: List<String>, query: String, labelOf: (String) -> String = { it }): List<String> {
        // Trimming lets " aapl " match "AAPL"; a whitespace-only query keeps every symbol.
        val q = query.trim()
        if (q.isEmpty()) return symbols
        return symbols.filter { s -> s.contains(q, ignoreCase = true) || labelOf(s).contains(q, ignoreCase = true) }
    }

    /** The trimmed [note] up to and including the first ". ", unless that break sits at the very
     *  start or end, in which case the whole trimmed note is returned. */
    fun firstSentence(note: String): String {
        val t = note.trim()
        val dot = t.indexOf(". ")
        // Example: "Up. Down" has length 8 and dot 2, which lies in 1..5, so this gives "Up.". A
        // break at index 0 falls through to the whole note.
        return if (dot in 1..<(t.length - 2)) t.substring(0, dot + 1) else t
    }

    /** Width a pill needs at [CHAR_DP] per character plus [PAD_DP], floored at [MIN_PILL_DP]. */
    fun pillWidthDp(label: String): Float = maxOf(MIN_PILL_DP, label.length * CHAR_DP + PAD_DP)

    /** Whether [labels] fit in one row [availableDp] wide when every pill is as wide as the widest.
     *  Empty is fine. */
    fun fitsOnOneLine(labels: List<String>, availableDp: Float): Boolean =
        labels.isEmpty() || (labels.maxOf(::pillWidthDp) * labels.size <= availableDp)

    /** Width per label character, in dp. */
    private const val CHAR_DP: Float = 7f

    /** Horizontal padding owed to a pill's caption, in dp. */
    private const val PAD_DP: Float = 16f

    /** Narrowest width a pill is given, in dp. */
    const val MIN_PILL_DP: Float = 40f
}
