/*
 * Renders the section heading for a day. It uses the label from Fmt.dayLabel when that returns
 * one, and the raw day string when it returns null.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EventsListPaneDayLambda(
    private val day: String,
) {
  @Composable
  operator fun invoke(c: LazyItemScope) {
      val label = Fmt.dayLabel(day)
      val sid = if (label == null) {
          day
      } else {
          label
      }
      SectionTitle(sid)
  }
}
