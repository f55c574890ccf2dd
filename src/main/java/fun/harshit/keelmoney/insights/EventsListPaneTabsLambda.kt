/*
 * Renders the Today and Next 7 days tab row, with the selected index taken from the week flag.
 * Picking a tab calls onWeek with true for index 1 and false for index 0.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.ComposeHelpers.renderList

internal class EventsListPaneTabsLambda(
    private val week: Boolean,
    private val onWeek: (Boolean) -> Unit,
) {
  @Composable
  operator fun invoke(c: LazyItemScope) {
      // Tab 1 is the seven-day view.
      renderList(listOf("Today", "Next 7 days"), if (week) 1 else 0, { i -> onWeek(i == 1) })
  }
}
