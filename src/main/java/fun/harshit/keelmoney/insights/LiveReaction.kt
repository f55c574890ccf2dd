package `fun`.harshit.keelmoney.insights

/**
 * A labelled set of per-key moves, with an optional single value.
 */
data class LiveReaction(
    val label: String,
    val values: Map<String, Double>,
    val single: Double?,
)
