package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import app.sync.CachedFetcher
import app.sync.SwrState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

@Composable
fun <T> rememberResource(repo: CachedFetcher<T>?, reload: Int = 0): State<SwrState<T>> {
    val key = repo?.key
    // Keyed on the repo key, so a different repo reseeds from the memo. A repo with nothing
    // memoized starts out marked as refreshing.
    val initial = remember(key) {
        @Suppress("UNCHECKED_CAST") (InsightsMemo[key] as SwrState<T>?)
            ?: SwrState(display = null, fetchedAt = 0L, refreshing = repo != null, fromCache = false, error = null)
    }
    return produceState(initial, key, reload) {
        // With no repo, the seeded state stays as it is and nothing is fetched.
        if (repo == null) return@produceState
        // Only a reload after the first one (reload > 0) can force, and only when the policy
        // allows it given the last fetch time.
        val force = reload > 0 && InsightsPolicy.allowForce(value.fetchedAt, InsightsEnv.now())
        repo.get(force).flowOn(Dispatchers.IO).collect { s ->
            // keep the last good display (and its fetch time) when an emission carries none
            val next = if (s.display == null && value.display != null) {
                SwrState(display = value.display, fetchedAt = value.fetchedAt, refreshing = s.refreshing, fromCache = true, error = s.error)
            } else s
            value = next
            // Only settled states that have a display are memoized, so a refreshing or empty
            // emission never replaces the last good entry.
            if (next.display != null && !next.refreshing) InsightsMemo[repo.key] = next
        }
    }
}

/**
 * Last 40 daily closes for a symbol, read through the chart repo. Returns null when there is no chart data or the lookup fails:
 * callers must degrade gracefully (omit the series), never fail a screen.
 */
@Composable
fun rememberCachedCloses(symbol: String): List<Double>? {
    // Reading the version here restarts the producer whenever it changes.
    val ver = InsightsSpark.version.value
    val out = produceState<List<Double>?>(null, symbol, ver) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                InsightsEnv.repos.chart(symbol, "1d").blockingFirst()?.display?.candles
                    ?.takeLast(40)?.map { it.c }
            }.getOrNull()
        }
    }
    return out.value
}
