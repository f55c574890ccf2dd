/*
 * Pairs a required title with optional bias, confidence and invalidation; evidence defaults to an
 * empty list.
 */
package `fun`.harshit.keelmoney.insights

data class Reco(
    val title: String,
    val bias: String?,
    val confidence: Confidence?,
    val invalidation: String?,
    val evidence: List<String> = emptyList(),
)
