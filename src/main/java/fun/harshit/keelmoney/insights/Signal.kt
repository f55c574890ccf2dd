/*
 * Records a typed, labelled signal at time t, with a price that may be absent.
 */
package `fun`.harshit.keelmoney.insights

data class Signal(
    val t: Long,
    val type: String,
    val label: String,
    val price: Double?,
)
