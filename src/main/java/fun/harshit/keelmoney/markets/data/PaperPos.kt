/*
 * Describes one position's size, entry and mark prices and unrealized profit; delta defaults to
 * null.
 */
package `fun`.harshit.keelmoney.markets.data

data class PaperPos(
    val symbol: String,
    val side: String,
    val qty: Double,
    val entryPrice: Double,
    val markPrice: Double,
    val uPnl: Double,
    val uPnlPct: Double,
    val since: Long,
    val delta: Double? = null,
) {
    /**
     * Recomputed from side via paperIsLong on every read.
     */
    val isLong: Boolean get() = paperIsLong(side)
}
