package `fun`.harshit.keelmoney.insights

/**
 * Only macd is nullable; every other indicator is a list, possibly empty, index-aligned with the
 * candles: a null entry is a gap.
 */
data class Indicators(
    val ema20: List<Double?>, val ema50: List<Double?>, val ema200: List<Double?>,
    val rsi14: List<Double?>, val macd: Macd?, val bbUpper: List<Double?>,
    val bbMid: List<Double?>, val bbLower: List<Double?>,
)
