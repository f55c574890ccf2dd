/*
 * Chart data: candles, trades to mark on them, and optional note text.
 */
package `fun`.harshit.keelmoney.markets.data

class PaperChart(val candles: List<Candle>, val trades: List<PaperTrade>, val note: String? = null)
