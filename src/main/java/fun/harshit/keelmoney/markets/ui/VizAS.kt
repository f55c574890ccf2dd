/*
 * Named series pairing xs and ys double arrays with a Color.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.ui.graphics.Color

internal class VizAS(val name: String, val xs: DoubleArray, val ys: DoubleArray, val color: Color)
