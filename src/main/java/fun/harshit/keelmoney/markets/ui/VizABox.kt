/*
 * Holds four float edges; w and h are recomputed on each read.
 */
package `fun`.harshit.keelmoney.markets.ui

internal class VizABox(val l: Float, val t: Float, val r: Float, val b: Float) {
    val w get() = r - l; val h get() = b - t
}
