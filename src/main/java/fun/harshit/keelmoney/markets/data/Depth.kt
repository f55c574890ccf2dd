package `fun`.harshit.keelmoney.markets.data

/** Order-book depth as bid and ask level pairs. */
class Depth(val bids: List<kotlin.Pair<Double, Double>>, val asks: List<kotlin.Pair<Double, Double>>)
