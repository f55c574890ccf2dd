/*
 * Shows the analyst box as one lazy list item, passing the analyst UI state unchanged.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.BriefAnalystLambda(analyst: AnalystUi) {
    AnalystBox(analyst)
}
