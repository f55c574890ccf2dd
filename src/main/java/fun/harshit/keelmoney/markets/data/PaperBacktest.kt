/*
 * Backtest result: optional equity curve, its metrics, and the covered epoch-ms range.
 */
package `fun`.harshit.keelmoney.markets.data

data class PaperBacktest(
    val equity: PaperSeries?,
    val metrics: Map<String, Double>,
    val from: Long,
    val to: Long,
)
