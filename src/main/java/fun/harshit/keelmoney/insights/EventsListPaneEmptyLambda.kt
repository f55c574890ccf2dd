/*
 * Renders the empty-list item for the events pane. The title changes with the week flag, while the
 * message and the events icon stay fixed.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.AppIcons.Event as EventsIcon
import app.ui.ComposeHelpers.ListEmptyState

internal class EventsListPaneEmptyLambda(
    private val week: Boolean,
) {
  @Composable
  operator fun invoke(c: LazyItemScope) {
      val title = if (week) "No events in the next 7 days" else "No events today"
      ListEmptyState(
          title = title,
          message = "Releases the server tracks will show here, with reminders one hour and five minutes before.",
          icon = EventsIcon,
      )
  }
}
