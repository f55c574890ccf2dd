/*
 * One strategy leg: symbol, lowercased role text and relative weight.
 */
package `fun`.harshit.keelmoney.markets.data

data class PaperLeg(val symbol: String, val role: String, val weight: Double)
