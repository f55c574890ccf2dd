package `fun`.harshit.keelmoney.insights

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

private class InsightsFooterLambda(
    private val list: EventList?
) : @Composable (AnimatedVisibilityScope.() -> Unit) {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // With no list the footer still renders, given null meta.
        InsightsFooter(list?.meta)
    }
}
