package `fun`.harshit.keelmoney.insights

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

// Loads the daily chart of each id in turn and bumps the spark version whenever a settled value arrives.
internal suspend fun prefetchCharts(ids: List<String>, repos: InsightsRepos) {
    for (id in ids) {
        try {
            repos.chart(id, "1d").states(false).collect { state ->
                if (!state.refreshing && state.value != null) InsightsSpark.version.intValue++
            }
        } catch (e: CancellationException) {
            // Cancellation must escape here, or the Exception catch below would swallow it and
            // keep the loop running.
            throw e
        } catch (e: Exception) {
            // a failed chart is skipped; the loop goes on with the next id
        }
        // Waits 300 ms between ids, whether the chart succeeded or failed.
        delay(300)
    }
}
