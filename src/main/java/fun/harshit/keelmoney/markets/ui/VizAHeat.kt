/*
 * Immutable holder of a rows flag, column count, names, values, lo, hi and maxCount.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizAHeat(val rows: Boolean, val cols: Int, val nr: Int, val x0: Double, val x1: Double,
                       val names: List<String>, val v: DoubleArray,
                       val lo: Double, val hi: Double, val maxCount: Double)
