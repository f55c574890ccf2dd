/*
 * Immutable private holder of bar inputs: names, value arrays and totals.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizABars(val x0: Double, val bw: Double, val nb: Int, val names: List<String>,
                       val vals: List<DoubleArray>, val tot: DoubleArray)
