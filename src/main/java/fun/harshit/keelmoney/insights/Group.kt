/*
 * Holds one asset group; GroupMeta.sorted orders groups by id, with unknown ids last.
 */
package `fun`.harshit.keelmoney.insights

data class Group(
    val id: String,
    val title: String,
    val summary: String?,
    val bias: String?,
    val confidence: Confidence?,
    val assets: List<Asset>,
)
