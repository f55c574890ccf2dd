package app.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Generic stale-while-revalidate fetcher.
 *
 * The cached body is stored under [key] together with an etag; [remote] is
 * asked with that etag and may answer [NotModified], in which case the cached
 * value is kept.
 *
 * Concurrency: one [Mutex] per [CachedFetcher] instance, so only one refresh
 * runs at a time.
 */
class CachedFetcher<T>(
    val key: String,
    handle: CacheHandle,
    transport: Fetcher,
    /** Parses a raw body string into a value. */
    decode: (String) -> T,
    /** Freshness window. Under this, a cached value is "fresh enough to use". */
    ttlMs: Long,
    now: () -> Long,
) {
    internal val cache = handle
    internal val remote = transport
    internal val fetcher = decode
    internal val maxAgeMillis = ttlMs
    internal val clock = now

    /**
     * Serialises refreshes of this instance; a waiting caller re-reads the cache once it gets the
     * lock.
     */
    private val mutex = Mutex()

    /**
     * Refreshes [key] from [remote] under the mutex, unless [force] is false
     * and a fresh cached value exists.
     */
    internal suspend fun refreshLocked(force: Boolean): SwrState<T> {
        mutex.withLock {
            // Re-read under the lock so an entry written by a refresh that finished while waiting
            // is seen and, unless forced, reused.
            val entry = cache.get(key)
            val cachedValue = entry?.let { e -> runCatching { fetcher(e.body) }.getOrNull() }
            // A cache row that no longer parses is treated as a miss.
            val cached = cachedValue?.let { entry }
            // Fresh cache short-circuits the network entirely — nothing to do.
            if (!force && cachedValue != null) {
                val now = clock()
                if (cached != null && (now - cached.fetchedAt) in 0L..maxAgeMillis) {
                    return SwrState(
                        display = cachedValue,
                        fetchedAt = cached.fetchedAt,
                        refreshing = false,
                    )
                }
            }
            // The mutex stays held across the network call, so concurrent refreshes queue rather
            // than fetch in parallel.
            val result = withContext(Dispatchers.IO) {
                // A row whose body fails to parse sends no etag.
                remote.fetch(key, cached?.etag)
            }
            return when (result) {
                is FetchSuccess -> {
                    val parsed = runCatching { fetcher(result.body) }
                    val newValue = parsed.getOrNull()
                    // The fetcher returns non-null, so this is only a parse failure; the cache is
                    // left untouched and the old value returned.
                    if (newValue == null) {
                        SwrState(
                            display = cachedValue,
                            fetchedAt = cached?.fetchedAt ?: 0L,
                            refreshing = false,
                            fromCache = cachedValue != null,
                            error = "Unexpected response: ${parsed.exceptionOrNull()?.message ?: "not parsable"}"
                                .take(200),
                        )
                    } else {
                        // fetchedAt is taken after the response arrives, not when the request
                        // started.
                        val newHolder = CacheEntry(
                            fetchedAt = clock(),
                            body = result.body,
                            etag = result.etag,
                        )
                        // Only a body that parsed is ever stored.
                        cache.put(key, newHolder)
                        SwrState(
                            display = newValue,
                            fetchedAt = newHolder.fetchedAt,
                            refreshing = false,
                        )
                    }
                }
                NotModified -> {
                    // Cache is still good — bump fetchedAt so we don't re-probe too quickly.
                    if (cached != null && cachedValue != null) {
                        // copy keeps body and etag; only the timestamp moves forward.
                        val refreshedHolder = cached.copy(fetchedAt = clock())
                        cache.put(key, refreshedHolder)
                        SwrState(
                            display = cachedValue,
                            fetchedAt = refreshedHolder.fetchedAt,
                            refreshing = false,
                        )
                    } else {
                        // Reached only if the remote answers NotModified without a usable cached
                        // value.
                        SwrState(
                            display = null,
                            fetchedAt = 0L,
                            refreshing = false,
                            error = "Server said not modified but nothing is cached",
                        )
                    }
                }
                is FetchFailure -> {
                    // On failure the cache is untouched; the last value keeps its original
                    // fetchedAt.
                    SwrState(
                        display = cachedValue,
                        fetchedAt = cached?.fetchedAt ?: 0L,
                        refreshing = false,
                        fromCache = cachedValue != null,
                        error = (result.cause.message ?: result.cause.javaClass.simpleName).take(200),
                    )
                }
            }
        }
    }

    /** The cached value first, then (when needed) the refreshed one; see [fetchFlow]. */
    fun get(force: Boolean = false): Flow<SwrState<T>> = fetchFlow(force)

    /** Same as [get]. */
    fun states(force: Boolean = false): Flow<SwrState<T>> = fetchFlow(force)

    /** Peek at the cache only — no network. */
    fun blockingFirst(): SwrState<T>? {
        val c = cache.get(key) ?: return null
        // An unparsable row reads as a miss; no lock is taken and no network is used.
        val parsed = runCatching { fetcher(c.body) }.getOrNull() ?: return null
        val now = clock()
        val age = now - c.fetchedAt
        return SwrState(
            display = parsed,
            fetchedAt = c.fetchedAt,
            refreshing = false,
            fromCache = age !in 0L..maxAgeMillis,
        )
    }
}
