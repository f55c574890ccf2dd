package `fun`.harshit.keelmoney.markets.data

/** Last price, change and sparkline for one market symbol. */
class Quote(
    val market: String, val symbol: String,
    val last: Double, val changePct: Double?, val spark: List<Double>,
)
