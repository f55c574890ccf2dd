/*
 * Wraps the event detail body in a ClickableCard as one lazy-list item. The column scope of the
 * card's content is passed on to the body.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.AppTheme.ClickableCard

internal class EventDetailPaneCardLambda(
    private val detail: EventDetail,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
      ClickableCard { EventDetailPaneBodyLambda(detail)(this) }
  }
}
