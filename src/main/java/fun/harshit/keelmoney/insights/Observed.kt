/*
 * Bundles nullable counts with beat and miss maps of doubles keyed by string.
 */
package `fun`.harshit.keelmoney.insights

data class Observed(
    val n: Int?,
    val beat: Map<String, Double>,
    val miss: Map<String, Double>,
    val beatN: Int?,
    val missN: Int?,
)
