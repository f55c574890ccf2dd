/*
 * Holds one chart's data for a symbol at one interval: the candle list alongside the indicator,
 * level, signal, note, backtest and other lists, plus meta.
 */
package `fun`.harshit.keelmoney.insights

data class ChartData(
    val symbol: String,
    val interval: String,
    val candles: List<Candle>,
    val indicators: Indicators,
    val levels: List<Level>,
    val signals: List<Signal>,
    val notes: List<Note>,
    val backtests: List<Backtest>,
    val recos: List<Reco>,
    val studies: List<Study>,
    val trace: List<TraceStep>,
    val meta: Meta,
)
