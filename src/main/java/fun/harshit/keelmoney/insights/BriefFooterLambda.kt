/*
 * Draws the insights footer from the overview's meta, or from null when no overview exists.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.BriefFooterLambda(v: Overview?) {
    InsightsFooter(v?.meta)
}
