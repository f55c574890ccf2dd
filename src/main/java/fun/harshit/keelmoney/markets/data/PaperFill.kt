/*
 * One execution fill: time in epoch-ms, then price and quantity.
 */
package `fun`.harshit.keelmoney.markets.data

data class PaperFill(val t: Long, val price: Double, val qty: Double)
