/*
 * Renders one lazy-list item by passing a single conditional and the wide flag to ConditionalCard.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EventDetailPaneConditionalLambda(
    private val conditional: Conditional,
    private val wide: Boolean,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
      ConditionalCard(conditional, wide)
  }
}
