/*
 * Holds one paper trade's entry and exit prices and times, fees, profit figures and fills, with
 * derived open and direction flags.
 */
package `fun`.harshit.keelmoney.markets.data

data class PaperTrade(
    val id: String,
    val symbol: String,
    val side: String,
    val qty: Double,
    val tEntry: Long,
    val entry: Double,
    val tExit: Long,
    val exit: Double,
    val fees: Double,
    val pnl: Double,
    val pnlPct: Double,
    val tag: String,
    val fills: List<PaperFill> = emptyList(),
    val fillCount: Int = 0,
    val real: Boolean? = null,
) {
    /**
     * An exit time of zero or below marks the trade as still open.
     */
    val open: Boolean get() = tExit <= 0L
    val isLong: Boolean get() = paperIsLong(side)
}
