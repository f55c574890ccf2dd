/*
 * Chooses between two labels using the on flag, which is fixed at construction. When on, it reads
 * Handover.liveAllowed on each composition and uses the ACTION kind if live trading is allowed,
 * INFO otherwise. When off, the HEAD label's trailing "Take over" action sends "takeover" through
 * onOpen.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.Composable
import app.ui.LabelKind
import app.ui.drawVariantLabel
import `fun`.harshit.keelmoney.markets.handover.Handover

/**
 * Shows the take-over prompt until Markets runs here, then the live-trading status.
 */
internal class MarketsTilesTakeover(private val on: Boolean, private val onOpen: (String) -> Unit) {
    @Composable
    fun Content() {
        when {
            on -> {
                val live = Handover.liveAllowed
                // The wording and the kind both follow the same live value, so they always agree.
                drawVariantLabel(
                    text = "Markets runs here. Live trading is ${if (live) {
                        "ON."
                    } else {
                        "OFF until you turn it on in Settings."
                    }}",
                    kind = if (live) LabelKind.ACTION else LabelKind.INFO,
                )
            }
            else ->
                drawVariantLabel(
                    text = "Markets is view-only until you take over from Keel Markets.",
                    trailingText = "Take over",
                    onTrailingClick = { requestTakeover(onOpen) },
                    kind = LabelKind.HEAD,
                )
        }
    }

    private companion object {
        private fun requestTakeover(onOpen: (String) -> Unit) = onOpen("takeover")
    }
}
