/*
 * Immutable holder of lo, hi, integer counts and min, med, max.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizAHist(val lo: Double, val hi: Double, val counts: IntArray, val n: Int,
                       val min: Double, val med: Double, val max: Double)
