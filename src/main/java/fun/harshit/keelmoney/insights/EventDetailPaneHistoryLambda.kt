/*
 * Renders one lazy-list item that shows the detail's release history through HistoryCard, with the
 * event's unit and the wide flag.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EventDetailPaneHistoryLambda(
    private val detail: EventDetail,
    private val wide: Boolean,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
      HistoryCard(detail.history, detail.event.unit, wide)
  }
}
