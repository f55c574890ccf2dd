/*
 * Market snapshot for one symbol, with the nearest support and resistance worked out from the last
 * price.
 */
package `fun`.harshit.keelmoney.insights

data class Asset(
    val symbol: String,
    val name: String,
    val last: Double?,
    val change1d: Double?,
    val change5d: Double?,
    val change1m: Double?,
    val rsi14: Double?,
    val trend: String?,
    val support: List<Double>,
    val resistance: List<Double>,
) {
    /**
     * Lowest level at or above last, e.g. last 100 with [95,105,110] gives 105; null if none.
     */
    val nearestResistance: Double? get() = last?.let { l -> resistance.filter { it >= l }.minOrNull() }
    val nearestSupport: Double? get() = last?.let { l -> support.filter { it <= l }.maxOrNull() }
}
