package app.sync

/**
 * fetchedAt is 0 when value is null; stale implies a non-null value.
 */
data class SwrState<out T>(
    val display: T?,
    val fetchedAt: Long,
    val refreshing: Boolean,
    val fromCache: Boolean = false,
    val error: String? = null,
) {
    /** [display] and [fetchedAt] under the names the insights screens also read them by. */
    val value: T? get() = display
    val data: T? get() = display
    val updatedAt: Long get() = fetchedAt

    /** The value is a saved copy that is past its freshness window or failed to refresh. */
    val stale: Boolean get() = fromCache
}
