/*
 * Renders the resource gate item for the events load state, labelled "events". It passes the retry
 * callback and a fixed content lambda as the gated content.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sync.SwrState

internal class EventsListPaneGateLambda(
    private val state: SwrState<EventList>,
    private val onRetry: () -> Unit,
) {
  @Composable
  operator fun invoke(c: LazyItemScope) {
      ResourceGate(
          state,
          onRetry,
          what = "events",
          content = `ComposableSingletons$InsightsEventsKt`.lambda_1,
      )
  }
}
