/*
 * Maps bar indices to cell centres and prices to pixel heights, with hi at top.
 */
package `fun`.harshit.keelmoney.markets.ui

private class Geo(val w: Float, val top: Float, val plotH: Float, val from: Int, val m: Int, val hi: Double, val lo: Double) {
    val cw = w / m
    fun x(i: Int) = (i - from) * cw + cw / 2
    fun y(p: Double) = top + ((hi - p) / (hi - lo) * plotH).toFloat()
}
