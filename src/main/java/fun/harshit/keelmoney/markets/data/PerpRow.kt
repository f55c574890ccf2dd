/*
 * Holds one symbol's price, change24, quote volume, and funding and basis percentages.
 */
package `fun`.harshit.keelmoney.markets.data

class PerpRow(
    val symbol: String,
    val price: Double,
    val change24: Double,
    val quoteVol: Double,
    val fundingPct: Double,
    val basisPct: Double,
)
