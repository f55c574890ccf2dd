/*
 * Draws the button that starts a save-document flow with a suggested file name. Once something
 * non-blank has been written to the shared message, it shows that message beneath the button.
 */
package `fun`.harshit.keelmoney.markets

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.TextLabel
import app.ui.actionButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class MarketsSettingsBackupButton(
    private val save: ActivityResultLauncher<String>,
    private val msg: MutableState<String>,
) {
    @Composable
    fun Content() {
        actionButton(
            text = "Save backup file",
            onClick = remember(save) { { save.launch(suggestBackupName()) } },
            modifier = Modifier.fillMaxWidth(),
        )
        if (msg.value.isNotBlank()) {
            TextLabel(text = msg.value)
        }
    }

    private companion object {
        /**
         * Locale.US keeps the digits and pattern the same on any device locale. A click at 09:05
         * ends the name in -0905.json.
         */
        private fun suggestBackupName(): String =
            "keelmarkets-backup-${SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date())}.json"
    }
}
