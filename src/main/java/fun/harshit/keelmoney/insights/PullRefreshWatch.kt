package `fun`.harshit.keelmoney.insights

import J.r_2
import J.u_2
import android.view.View
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Watches whether the pull has reached the refresh threshold and hands each
 * change to [InsightsPullRefreshCollector].
 */
private class PullRefreshWatch(private val state: r_2, private val view: View) {
    suspend fun watch() {
        // True at or past 1f; distinctUntilChanged passes only flips, so each crossing emits once.
        snapshotFlow { (state as u_2).a() >= 1f }
            .distinctUntilChanged()
            .collect(InsightsPullRefreshCollector(view))
    }
}
