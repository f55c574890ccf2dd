/*
 * Gives MiniTicker a callback that passes "watch" to onOpen.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.Composable

internal class MarketsTilesWatch(private val onOpen: (String) -> Unit) {
    @Composable
    fun Content() {
        MiniTicker({ requestWatch(onOpen) })
    }

    private companion object {
        private fun requestWatch(onOpen: (String) -> Unit) = onOpen("watch")
    }
}
