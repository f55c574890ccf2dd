/*
 * Immutable holder of names, a column count, values, x0 and x1.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizAHist2(val names: List<String>, val cols: Int, val v: DoubleArray,
                        val x0: Double, val x1: Double)
