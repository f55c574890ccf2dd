/*
 * Shows the resource gate for the overview load state with an empty content block, so this item
 * adds only what the gate itself draws.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sync.SwrState

@Composable
internal fun LazyItemScope.BriefResourceGateLambda(state: SwrState<Overview>, onRetry: () -> Unit) {
    ResourceGate(state, onRetry) { }
}
