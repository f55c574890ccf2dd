package `fun`.harshit.keelmoney.insights

/** One parsed economic figure: `{raw, num, wasText}`. */
data class Fig(
    val raw: String?,
    val num: Double?,
    val wasText: Boolean,
)
