package `fun`.harshit.keelmoney.markets.ui

/**
 * Immutable label, market, symbol and note strings.
 */
internal class Macro(val label: String, val market: String, val symbol: String, val note: String)
