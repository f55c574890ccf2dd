/*
 * Immutable holder of an xs array and five further double arrays.
 */
package `fun`.harshit.keelmoney.markets.ui

private class VizACd(val xs: DoubleArray, val o: DoubleArray, val h: DoubleArray,
                     val l: DoubleArray, val c: DoubleArray, val v: DoubleArray)
