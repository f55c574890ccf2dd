package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.PlotRange

/**
 * The panel's time-range override. Blank (the default) follows the dashboard's range; a preset
 * pins this panel to that fixed window.
 */
internal fun PanelRangeChips(panelRange: MutableState<String>): @Composable () -> Unit = {
    AppTheme.Chip("Dashboard's", panelRange.value.isBlank(), { panelRange.value = "" })
    for (r in PlotRange.PRESETS) {
        // Selection is an exact string match, so a value that is neither blank nor one of the
        // presets leaves every chip unselected.
        AppTheme.Chip(r, panelRange.value == r, { panelRange.value = r })
    }
}
