package app.sync

/**
 * fetchedAt is 0 when value is null; stale implies a non-null value.
 */
data class SwrState(
    val value: Any?,
    val fetchedAt: Long,
    val refreshing: Boolean,
    val stale: Boolean = false,
    val error: String? = null,
)
