/*
 * Pairs times t with values v.
 */
package `fun`.harshit.keelmoney.markets.data

data class PaperSeries(
    val t: List<Long>,
    val v: List<Double>,
) {
    /**
     * Counts only full pairs: with 5 times and 3 values, size is 3.
     */
    val size: Int get() = minOf(t.size, v.size)
}
