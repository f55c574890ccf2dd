/*
 * Builds the Markets settings screen as one scrolling column of sections and owns the screen's
 * state. That state is a status message shared by backup save and restore, the live-trading flag
 * handed to the toggle, and the notification grant updated by the permission launcher. Save and
 * restore each go through a system document picker. Their callbacks turn every result, whether
 * success, refusal or exception, into text in that message.
 */
package `fun`.harshit.keelmoney.markets

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.actionButton
import app.ui.ExpandableSection
import app.ui.Spacing.large as endSpacing
import app.ui.Spacing.medium as sectionSpacing
import `fun`.harshit.keelmoney.markets.handover.Handover
import `fun`.harshit.keelmoney.markets.handover.MarketsBackup
import `fun`.harshit.keelmoney.markets.handover.Takeover
import `fun`.harshit.keelmoney.markets.sync.SyncSettingsSection

internal class MarketsSettingsContent(private val context: Context) {
    @Composable
    fun Content() {
        // Starts empty, so nothing shows under the backup button until a save or restore finishes.
        val msg = remember { mutableStateOf("") }
        // Seeded once from Handover. After that, only the toggle writes it, so it does not pick up
        // changes made elsewhere while this screen stays composed.
        val live = remember { mutableStateOf(Handover.liveAllowed) }
        val save =
            rememberLauncherForActivityResult(
                ActivityResultContracts.CreateDocument("application/json"),
            ) { uri ->
                // Writes the backup into the picked document and reports the outcome below the button.
                if (uri != null) {
                    msg.value =
                        try {
                            // The backup is built before the stream is opened, so a failed build
                            // never opens or truncates the chosen file. The "wt" mode truncates
                            // before writing. A null stream throws from !! into the catch below.
                            val result = MarketsBackup.build()
                            context.contentResolver.openOutputStream(uri, "wt")!!.use {
                                // The text is written as UTF-8, which matches the decodeToString
                                // used on restore. The message shows only the first 12 characters
                                // of the checksum.
                                it.write(result.text.toByteArray())
                            }
                            "Saved. Checksum ${result.checksum.take(12)}, ${result.counts["watchlist"]} " +
                                "watchlist items, ${result.counts["portfolio"]} holdings."
                        } catch (e: Exception) {
                            "Could not save: ${e.message}"
                        }
                }
            }
        // Reads the picked file, checks it as MarketsBackup does and, when it checks out, makes it
        // this app's Markets data. The message says what happened.
        val restore =
            rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
                if (uri != null) {
                    msg.value =
                        try {
                            // The whole file is read into memory before it is verified.
                            val text = context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
                            val checked = MarketsBackup.verify(text)
                            val payload = checked.payload
                            // payload is copied into a local so the null check smart-casts it.
                            // replaceWith runs only when verify both passes and returns a payload.
                            // Otherwise verify's reason is shown, and this code leaves the
                            // existing data untouched.
                            if (checked.ok && payload != null) {
                                Takeover.AndroidLocal(context).replaceWith(payload)
                                "Restored."
                            } else {
                                checked.reason
                            }
                        } catch (e: Exception) {
                            "Could not restore: ${e.message}"
                        }
                }
            }
        // Read once on first composition. After that it changes only through the permission
        // result, which sets true or false according to the user's answer.
        val notif = remember { mutableStateOf(notificationsGranted(context)) }
        val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { notif.value = it }
        // Computed once and kept for the life of this composition.
        val installed = remember { marketsVersion(context) }

        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = sectionSpacing),
            verticalArrangement = Arrangement.spacedBy(sectionSpacing),
        ) {
            ExpandableSection(
                title = "Live trading",
                subtitle =
                    "Off until you turn it on yourself. Turning the module off (hand back) " +
                        "switches it off again.",
            ) {
                // Gets the same live state, so a flip in the toggle is kept here as well.
                MarketsSettingsLiveToggle(live).Content()
            }
            SyncSettingsSection()
            ExpandableSection(
                title = "Back up everything",
                subtitle =
                    "One JSON file with watchlist, layouts, indicators, saved charts, backtests, " +
                        "portfolio and settings. Tokens and secrets are never included.",
            ) {
                // Receives the save launcher and the shared message, so the results of both save
                // and restore appear under this button.
                MarketsSettingsBackupButton(save, msg).Content()
                actionButton(
                    text = "Restore from a backup file",
                    onClick = { restore.launch(arrayOf("application/json")) },
                    modifier = Modifier.fillMaxWidth(),
                    variant = ButtonVariant.Secondary,
                )
            }
            ExpandableSection(title = "Needs") {
                PermissionContent(installed, ask, notif)(this)
            }
            samplePaperCard()
            ExpandableSection(title = "Data") {
                Text("Keypairs never leave this device. Your mailbox server can read ciphertext only.")
            }
            Text(
                "Keel Money 0.4.0",
                color = AppTheme.current().textSecondary,
                style = AppTheme.current().typography.caption,
            )
            Spacer(Modifier.height(endSpacing))
        }
    }
}
