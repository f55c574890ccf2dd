/*
 * Holds the MACD line, signal line and histogram as series of nullable values.
 */
package `fun`.harshit.keelmoney.insights

data class Macd(val macd: List<Double?>, val signal: List<Double?>, val hist: List<Double?>)
