/*
 * Pairs two doubles, x0 and x1, with a VizAY value y.
 */
package `fun`.harshit.keelmoney.markets.ui

internal class VizAXY(val x0: Double, val x1: Double, val y: VizAY)
