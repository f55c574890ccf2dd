/*
 * Draws the body of the event detail card as a heading, then a padded column holding either the
 * event's playbook lines or a fallback note, then a closing caption.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.SpacingScale
import app.ui.ComposeHelpers.getThemeColors
import app.ui.AppTheme.current as palette

internal class EventDetailPaneBodyLambda(
    private val detail: EventDetail,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) {
      Text("Usually what happens", color = palette().primaryText, style = getThemeColors().heading)
      Column(Modifier.padding(top = SpacingScale.sectionGap)) {
          // A null playbook shows a secondary-colored note instead, so the section under the
          // heading is never left empty.
          if (detail.event.playbook == null) {
              Text("No textbook note for this event.", color = palette().secondaryText, style = getThemeColors().note)
          } else {
              PlaybookLines(detail.event.playbook)
          }
          // This caption sits outside the if, so it appears in both branches, padded by the same
          // section gap as the column's top.
          Text(
              "A textbook expectation, not a prediction. It depends on what the market had already priced in.",
              Modifier.padding(top = SpacingScale.sectionGap),
              color = palette().secondaryText,
              style = getThemeColors().caption,
          )
      }
  }
}
