package `fun`.harshit.keelmoney.markets.data

import sync.SyncException
import kotlinx.serialization.json.JsonElement

private suspend fun paperChartOut(el: JsonElement, symbol: String, own: List<PaperTrade>): PaperChart {
    val candles = Paper.parseCandles(el.arr("candles"))
    // No candles counts as a 404, preferring the server's own error text.
    if (candles.isEmpty()) throw SyncException(el.str("error") ?: "No candles for $symbol", 404)
    // Markers fall back from trades to markers, then to the caller's own trades.
    val markers = Paper.parseMarkers(el.arr("trades").ifEmpty { el.arr("markers") }, symbol)
    return PaperChart(candles, markers.ifEmpty { own }, el.str("note"))
}
