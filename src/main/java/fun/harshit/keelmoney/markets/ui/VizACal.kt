/*
 * Immutable holder of day bounds, column count, sums, flags and maximum.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizACal(val weekStart: Long, val startDay: Long, val endDay: Long,
                      val cols: Int, val sums: DoubleArray, val has: BooleanArray, val max: Double)
