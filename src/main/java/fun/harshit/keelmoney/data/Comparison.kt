package `fun`.harshit.keelmoney.data

// How the current month compares against the previous month. When [partial] is
// true, [current] and [previous] cover the same day-count (this month to date);
// otherwise they are full-month totals.
data class Comparison(val current: Double, val previous: Double, val partial: Boolean) {
    /**
     * Positive when this month spent more; 1200 against 1000 gives 200, so pct is 20.
     */
    val diff: Double get() = current - previous
    // null when there's no previous spend.
    val pct: Double? get() = if (previous > 0) diff / previous * 100.0 else null
}
