/*
 * Renders one lazy-list item that hands the held event detail to BeatMissCard.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EventDetailPaneBeatMissLambda(
    private val detail: EventDetail,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
      BeatMissCard(detail)
  }
}
