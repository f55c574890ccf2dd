/*
 * Immutable holder of x, y, z arrays with xName, yName, zName, zlo, zhi and a single flag.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizASc(val x: DoubleArray, val y: DoubleArray, val z: DoubleArray, val n: Int,
                     val r: Double, val a: Double, val b: Double,
                     val xName: String, val yName: String, val zName: String, val zlo: Double, val zhi: Double,
                     val single: Boolean)
