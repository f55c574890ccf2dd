/*
 * Immutable holder of xs, series names, raw arrays and cum arrays.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizAStk(val xs: DoubleArray, val names: List<String>,
                      val raw: List<DoubleArray>, val cum: List<DoubleArray>)
