/*
 * Draws the freshness line from the load state and data date, which are null when overview or meta
 * is missing.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sync.SwrState

@Composable
internal fun LazyItemScope.BriefFreshnessLambda(state: SwrState<Overview>, v: Overview?) {
    FreshnessLine(state, v?.meta?.dataAsOf)
}
