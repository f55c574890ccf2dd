/*
 * Holds names, nested VizASeg lists, x0, x1 and a Double-to-Int map.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizATl(val names: List<String>, val segs: List<List<VizASeg>>,
                     val x0: Double, val x1: Double, val distinct: Map<Double, Int>)
