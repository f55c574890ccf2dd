package `fun`.harshit.keelmoney.markets.data

/** One held position in [symbol] on [market]: the amount held and its cost. */
class Holding(val market: String, val symbol: String, val qty: Double, val cost: Double)
