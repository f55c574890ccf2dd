/*
 * Shows how many records wait in the SyncEngine queue and offers a button that runs one pass, then
 * refreshes the count and shows the outcome. The count is read once on first composition and
 * changes only after a pass started here.
 */
package `fun`.harshit.keelmoney.markets.sync

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.ui.ExpandableSection
import app.ui.TextLabel
import app.ui.actionButton
import kotlinx.coroutines.launch

/** The Sync part of the Markets settings: how many events wait, and a pass on demand. */
@Composable
fun SyncSettingsSection() {
    val scope = rememberCoroutineScope()
    // pending() loads the outbox file on first use, so this first read can touch disk during
    // composition.
    var waiting by remember { mutableStateOf(SyncEngine.pending().size) }
    var busy by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf("") }
    ExpandableSection(title = "Sync", subtitle = "Events recorded here wait in the outbox until a sync pass.") {
        TextLabel(if (waiting == 1) "1 event waits." else "$waiting events wait.")
        actionButton(
            text = if (busy) "Syncing..." else "Sync now",
            onClick = {
                if (!busy) {
                    // Set before launching, and together with enabled = !busy, it keeps double
                    // taps from starting two passes at once.
                    busy = true
                    scope.launch {
                        val ok = SyncEngine.runOnce()
                        // A pass copies the queue to the outbox without emptying it, so after
                        // success the count stays the same unless events arrived in the meantime.
                        waiting = SyncEngine.pending().size
                        msg = if (ok) "Synced: $waiting events in the outbox." else "Could not sync. It is tried again later."
                        busy = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        )
        // msg stays empty until the first pass ends, so nothing shows before that.
        if (msg.isNotBlank()) TextLabel(msg)
    }
}
