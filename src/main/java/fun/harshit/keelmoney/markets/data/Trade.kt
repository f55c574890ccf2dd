package `fun`.harshit.keelmoney.markets.data

/** A trade tick: time, price, quantity and whether it was a sell. */
class Trade(val t: Long, val p: Double, val q: Double, val sell: Boolean)
