/*
 * Describes a titled scenario with its evidence strings; the other text fields and the confidence
 * may be null.
 */
package `fun`.harshit.keelmoney.insights

data class Scenario(
    val title: String,
    val scenario: String?,
    val evidence: List<String>,
    val invalidation: String?,
    val confidence: Confidence?,
)
