/*
 * one named line for a PSeries, built from x and y double arrays with optional string labels.
 */
package `fun`.harshit.keelmoney.markets.data

class PLine(
    val name: String,
    val xs: DoubleArray,
    val ys: DoubleArray,
    val labels: List<String>? = null,
)
