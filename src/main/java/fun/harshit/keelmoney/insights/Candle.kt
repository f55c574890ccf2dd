package `fun`.harshit.keelmoney.insights

/** One candle: time, open, high, low, close and volume. */
data class Candle(
    val t: Long,
    val o: Double,
    val h: Double,
    val l: Double,
    val c: Double,
    val v: Double,
)
