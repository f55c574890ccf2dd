package `fun`.harshit.keelmoney.markets.data

/** One OHLCV candle at time [t]. */
class Candle(
    val t: Long,
    val o: Double,
    val h: Double,
    val l: Double,
    val c: Double,
    val v: Double,
    // Taker-buy volume over the bar; NaN = unknown.
    val tb: Double = Double.NaN,
)
