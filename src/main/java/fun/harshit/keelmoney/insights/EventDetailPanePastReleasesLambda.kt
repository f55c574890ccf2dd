/*
 * Renders the heading item of the past-releases section: a section title followed by a
 * secondary-colored caption.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.ui.ComposeHelpers.getThemeColors
import app.ui.AppTheme.current as palette

internal class EventDetailPanePastReleasesLambda(
    private val detail: EventDetail,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
      SectionTitle("Past releases")
      // The count is the size of the history list. Five entries read "Last 5 releases.", and an
      // empty history reads "Last 0 releases.".
      Text(
          "Last ${detail.history.size} releases. Reactions are the move over the day of the release.",
          color = palette().secondaryText,
          style = getThemeColors().caption,
      )
  }
}
