/*
 * Renders one card of four status chips for what the markets feature needs: the installed Keel
 * Markets version, notification permission, network and exact alarms. Only the first two vary:
 * installed picks Missing or OK, and notif picks Allowed or Allow. When notifications are not yet
 * allowed on API 33 or newer, tapping that chip launches the caller's launcher for
 * POST_NOTIFICATIONS. The caller must update notif from the launcher's result, since nothing here
 * writes it.
 */
package `fun`.harshit.keelmoney.markets

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.ComposeHelpers.StyledCard
import app.ui.AppTheme.current as themeColors
import app.ui.showCacheChip

/** Lists the requirements and permissions, with the notification permission request inline. */
class PermissionContent(
    private val installed: String?,
    private val ask: ManagedActivityResultLauncher<String, Boolean>,
    private val notif: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(col: ColumnScope) {
        StyledCard(padding = NoMargin) {
            // A null installed means the app was not found, and any non-null value is shown as it
            // is, e.g. "Installed: 0.4.1"; the title states the minimum but no version is compared
            // here.
            showCacheChip(
                title = "Keel Markets 0.4.0 or newer",
                value = if (installed == null) "Missing" else "OK",
                subtitle = if (installed == null)
                    "Not installed: install it from Keel Store first"
                else "Installed: $installed",
                valueColor = if (installed == null) themeColors().accent
                else themeColors().success,
            )
            // Read once so the chip's value, colour and click handler all agree within one
            // composition.
            val allowed = notif.value
            // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so the chip gets no
            // click handler there, and it gets none once the permission is allowed.
            showCacheChip(
                title = "Notifications",
                value = if (allowed) "Allowed" else "Allow",
                subtitle = "Event reminders from the Calendar. Alerts themselves are sent " +
                    "by your server",
                valueColor = if (allowed) themeColors().success else themeColors().accent,
                onClick = if (allowed || Build.VERSION.SDK_INT < 33) null
                else ({ requestNotificationPermission(ask) }),
            )
            // The network and exact-alarm chips are fixed and do not depend on any state.
            showCacheChip(
                title = "Network",
                value = "OK",
                subtitle = "Prices, charts and the Binance relay on your server",
                valueColor = themeColors().success,
            )
            showCacheChip(
                title = "Exact alarms",
                value = "Not needed",
                subtitle = "Not used: reminders use normal background work",
                valueColor = themeColors().muted,
            )
        }
    }

    companion object {
        /** Prompt for [Manifest.permission.POST_NOTIFICATIONS] via the permission launcher. */
        private fun requestNotificationPermission(ask: ManagedActivityResultLauncher<String, Boolean>) {
            // The Boolean grant result arrives in the callback the caller registered with this
            // launcher.
            ask.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
