/*
 * Holds one marker's index, dir, price and Signal; count defaults to 1.
 */
package `fun`.harshit.keelmoney.insights

data class Marker(
    val index: Int,
    val dir: Int,
    val price: Double,
    val signal: Signal,
    val count: Int = 1,
)
