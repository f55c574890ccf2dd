/*
 * Draws the action buttons for one strategy's detail screen. Start and stop for any mode other
 * than "live" call Paper.control at once through run, labelled with a message. Every other action
 * only writes a key into confirm, leaving the real work to whatever reads it. While busy is true,
 * all buttons are disabled.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.ButtonIcons
import app.ui.ButtonVariant
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import app.ui.*

@Composable
internal fun StrategyDetailActions(
    strategy: PaperStrategy,
    id: String,
    liveReady: Boolean,
    busy: MutableState<Boolean>,
    confirm: MutableState<String?>,
    capInput: MutableState<String>,
    run: (String, suspend () -> Unit) -> Unit,
) {
    // Any status other than "running", including unknown ones, shows Start.
    if (strategy.status == "running") {
        actionButton(text = "Stop", onClick = {
            // Live strategies need a confirmation first; paper ones are stopped right away.
            if (strategy.mode == "live") {
                confirm.value = "stop"
            } else {
                run("Stopped ${strategy.name}") { Paper.control(id, "stop") }
            }
        }, variant = ButtonVariant.Tonal, enabled = !busy.value)
    } else {
        actionButton(text = "Start", onClick = {
            if (strategy.mode == "live") {
                confirm.value = "start"
            } else {
                run("Started ${strategy.name}") { Paper.control(id, "start") }
            }
        }, variant = ButtonVariant.Tonal, enabled = !busy.value, icon = ButtonIcons.startIcon())
    }
    // Before confirming a reset, capInput is prefilled with the starting capital with commas
    // removed, so a formatted "10,000" becomes "10000".
    actionButton(text = "Reset", onClick = {
        capInput.value = paperMoney(strategy.capital0).replace(",", "")
        confirm.value = "reset"
    }, variant = ButtonVariant.Ghost, enabled = !busy.value, icon = ButtonIcons.resetIcon())
    actionButton(text = "Delete", onClick = { confirm.value = "delete" }, variant = ButtonVariant.Danger, enabled = !busy.value, icon = ButtonIcons.deleteIcon())
    // Go live appears only for paper strategies and is enabled only when liveReady is true and
    // nothing is busy.
    if (strategy.mode == "paper") {
        // An app-supplied "Lock" icon takes precedence over the Rounded.Lock vector.
        val lockIcon = AppIcons.getIcon("Lock") ?: Icons.Rounded.Lock
        actionButton(text = "Go live", onClick = { confirm.value = "golive" }, variant = ButtonVariant.Tonal, enabled = !busy.value && liveReady, icon = lockIcon)
    }
}
