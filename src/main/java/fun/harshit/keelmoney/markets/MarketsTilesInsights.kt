/*
 * Gives InsightsTile a callback that passes "insights" to onOpen, leaving the routing to the
 * caller.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.Composable
import `fun`.harshit.keelmoney.insights.InsightsTile

internal class MarketsTilesInsights(private val onOpen: (String) -> Unit) {
    @Composable
    fun Content() {
        InsightsTile({ requestInsights(onOpen) })
    }

    private companion object {
        private fun requestInsights(onOpen: (String) -> Unit) = onOpen("insights")
    }
}
