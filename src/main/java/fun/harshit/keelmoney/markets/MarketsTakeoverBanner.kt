/*
 * Shows one tappable row whose title and subtitle switch on the on flag between the running
 * wording and the offer wording. A tap in either state calls onOpen with the key "takeover".
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.Composable
import app.ui.showCacheChip as ActionRow

internal class MarketsTakeoverBanner(
    private val on: Boolean,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        ActionRow(
            title = if (on) "Markets runs in Keel Money" else "Take over from Keel Markets",
            subtitle = if (on) "Keel Markets is paused and keeps its data" else
                "Copy your data, pause Keel Markets, switch this on",
            showChevron = true,
            onClick = { onOpen("takeover") },
        )
    }
}
