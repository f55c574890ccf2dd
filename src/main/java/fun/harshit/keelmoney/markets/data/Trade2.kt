/*
 * An immutable holder of one Long, two Doubles and a buy flag.
 */
package `fun`.harshit.keelmoney.markets.data

class Trade2(val t: Long, val p: Double, val q: Double, val buy: Boolean)
