/*
 * Carries one server indicator computation back to the chart.
 */
package `fun`.harshit.keelmoney.markets.data

/**
 * Each line spans all candles, NaN-padded; lo and hi are null when absent.
 */
class SrvResult(val overlay: Boolean, val lines: List<Line>, val levels: List<Double>, val lo: Double?, val hi: Double?)
