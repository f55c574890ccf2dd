/*
 * Shows the market regime card for r as one list item.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.BriefRegimeLambda(r: Regime) {
    RegimeCard(r)
}
