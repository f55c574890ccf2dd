/*
 * Shows InsightsFooter with the event list's meta, passing null when there is no list.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal class InsightsFooterLambda(
    private val list: EventList?
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        InsightsFooter(list?.meta)
    }
}
