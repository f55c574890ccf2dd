package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.Composable
import design.ColorVariant
import design.drawVariantLabel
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
                // Live ON gets the Warning colour; OFF is the resting state and shows as Success.
                drawVariantLabel(
                    text = "Markets runs here. Live trading is ${if (live) {
                        "ON."
                    } else {
                        "OFF until you turn it on in Settings."
                    }}",
                    color = if (live) ColorVariant.Warning else ColorVariant.Success,
                )
            }
            else ->
                drawVariantLabel(
                    text = "Markets is view-only until you take over from Keel Markets.",
                    actionLabel = "Take over",
                    onAction = { requestTakeover(onOpen) },
                    color = ColorVariant.Info,
                )
        }
    }

    private companion object {
        /**
         * The take-over flow itself lives on that page; this tile only passes the key to onOpen.
         */
        private fun requestTakeover(onOpen: (String) -> Unit) = onOpen("takeover")
    }
}
