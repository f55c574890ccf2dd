/*
 * Holds one price level; isSupport is true when type starts with "sup", in any case.
 */
package `fun`.harshit.keelmoney.insights

data class Level(
    val type: String,
    val price: Double,
    val touches: Int?,
    val strength: Double?,
    val firstSeen: String?,
) {
    val isSupport: Boolean get() = type.startsWith("sup", ignoreCase = true)
}
