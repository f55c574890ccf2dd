package `fun`.harshit.keelmoney.markets.data

/** One loaded chart: history + last price + provenance. */
class MarketData(
    val candles: List<Candle>,
    val last: Double,
    val prevClose: Double?,
    val note: String,
    /** Extra text shown with the chart; "" when there is none. */
    val extra: String = "",
    /** Saved-at timestamp when candles came from the offline cache (0 = live). */
    val offlineAt: Long = 0L,
)
