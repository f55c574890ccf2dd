package app.sync

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits a [SwrState] for the cached value (or an empty one) first, then — if
 * [force] is set, nothing usable is cached or the cache is older than
 * [CachedFetcher.maxAgeMillis] — the result of a refresh.
 */
fun <T> CachedFetcher<T>.fetchFlow(force: Boolean = false): Flow<SwrState<T>> = flow {
    val cached = cache.get(key)
    // A cache row that no longer parses is treated as a miss.
    val cachedValue = cached?.let { e -> runCatching { fetcher(e.body) }.getOrNull() }
    // Non-null only when the row's body parsed, so an unparsable row counts as no cache.
    val cachedHolder = cachedValue?.let { cached }

    val now = clock()
    // An age outside 0..maxAgeMillis forces a refresh, including a negative age when fetchedAt is
    // ahead of the clock.
    val needsRefresh = force || cachedHolder == null ||
        (now - cachedHolder.fetchedAt).let { age -> age !in 0L..maxAgeMillis }

    // Stage 1: cached snapshot first.
    if (cachedValue != null) {
        emit(
            SwrState(
                display = cachedValue,
                fetchedAt = cachedHolder!!.fetchedAt,
                refreshing = needsRefresh,
                fromCache = (clock() - cachedHolder.fetchedAt) !in 0L..maxAgeMillis,
            ),
        )
    } else {
        // On a miss a refresh always follows, so the placeholder says refreshing with fetchedAt 0.
        emit(
            SwrState(
                display = null,
                fetchedAt = 0L,
                refreshing = true,
            ),
        )
    }

    // A fresh, parsed cache without force yields exactly one emission.
    if (!needsRefresh) return@flow

    // Stage 2: refresh.
    emit(refreshLocked(force = force))
}
