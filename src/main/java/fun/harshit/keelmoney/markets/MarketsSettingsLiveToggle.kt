/*
 * Draws the live-trading switch, which is enabled only while Handover.enabled is true. Each flip
 * is written into Handover before the shared state is updated.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.SwitchRow
import `fun`.harshit.keelmoney.markets.handover.Handover

internal class MarketsSettingsLiveToggle(private val live: MutableState<Boolean>) {
    @Composable
    fun Content() {
        SwitchRow(
            title = "Allow going live",
            checked = live.value,
            onCheckedChange = { onLiveChanged(live, it) },
            subtitle =
                if (Handover.enabled) {
                    "When off, no strategy can be taken live from this app (kill switch on)."
                } else {
                    "Take over from Keel Markets first."
                },
            enabled = Handover.enabled,
        )
    }

    private companion object {
        private fun onLiveChanged(live: MutableState<Boolean>, allowed: Boolean) {
            Handover.liveAllowed = allowed
            // Reads the value back from Handover instead of using allowed, so the switch shows
            // what Handover holds after the write.
            live.value = Handover.liveAllowed
        }
    }
}
