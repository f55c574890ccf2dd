/*
 * Renders the freshness line item from the load state and the list's data-as-of value. That value
 * is null when the list or its meta is absent.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sync.SwrState

internal class EventsListPaneFreshnessLambda(
    private val state: SwrState<EventList>,
    private val list: EventList?,
) {
  @Composable
  operator fun invoke(c: LazyItemScope) {
      FreshnessLine(state, list?.meta?.dataAsOf)
  }
}
