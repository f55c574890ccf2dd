/*
 * Shows a refresh icon, and each tap increments the reload counter so that code reading that state
 * sees a new value.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import app.ui.AppTheme.Banner as ActionIcon
import app.ui.AppIcons

@Composable
internal fun RefreshBannerContent(
    reload: MutableIntState,
) {
    ActionIcon({ reload.intValue++ }, "Refresh", icon = AppIcons.Refresh)
}
