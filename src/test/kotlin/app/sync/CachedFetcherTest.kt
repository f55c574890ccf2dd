/*
 * Checks that CachedFetcher first emits the value already in CacheStore, marked stale and
 * refreshing, and then the fetched value. The fetch lambda records the etag it is handed, and
 * later answers are switched by reassigning answer. A forced get that fails keeps the last good
 * value, marked stale with the error text.
 */
package app.sync

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class CachedFetcherTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun emitsTheCachedValueThenTheFreshOneAndKeepsItWhenAFetchFails() = runBlocking<Unit> {
        val store = CacheStore(tmp.root)
        store.put("/k", CacheEntry(0L, "1", "e0"))
        var answer: FetchResult = FetchSuccess("2", "e1")
        var etag: String? = null
        val f = CachedFetcher("/k", store, { _, e -> etag = e; answer }, { it.toInt() }, 1_000L, { 5_000L })
        val first = f.get().toList().map { Triple(it.display, it.refreshing, it.stale) }
        assertEquals(listOf(Triple(1, true, true), Triple(2, false, false)), first)
        // The etag saved with the cached entry is the one passed to the fetch, so the server can
        // answer against it.
        assertEquals("e0", etag)
        answer = FetchFailure(ApiException("Server error 503", 503))
        val last = f.get(force = true).toList().last()
        assertEquals(Triple(2, true, "Server error 503"), Triple(last.display, last.stale, last.error))
    }
}
