package `fun`.harshit.keelmoney.markets.data

// Candles ordered by their time stamp.
private fun paperParseCandlesSortedBy(candles: List<Candle>): List<Candle> =
    candles.sortedBy { it.t }
