package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import a.a_2
import app.ui.AppIcons
import app.ui.AppTheme
import design.ButtonIcons
import app.ui.ButtonVariant
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import e0.C_2
import e0.w0_2
import k0.e_2
import L.l1_2

/**
 * Every button is disabled while busy is true, so only one action is in flight at a time. Each
 * action either runs at once through run, with its toast text, or records its key in confirm.
 */
@Composable
internal fun StrategyDetailActions(
    strategy: PaperStrategy,
    id: String,
    liveReady: Boolean,
    busy: MutableState<Boolean>,
    confirm: MutableState<String>,
    capInput: MutableState<String>,
    run: (String, suspend () -> Unit) -> Unit,
) {
    // Any status other than "running" shows Start.
    if (strategy.status == "running") {
        AppTheme.actionButton(label = "Stop", onClick = {
            // Live strategies need a confirmation first; paper ones are stopped right away.
            if (strategy.mode == "live") {
                confirm.value = "stop"
            } else {
                run("Stopped ${strategy.name}") { Paper.control(id, "stop") }
            }
        }, variant = ButtonVariant.Tonal, enabled = !busy.value)
    } else {
        AppTheme.actionButton(label = "Start", onClick = {
            if (strategy.mode == "live") {
                confirm.value = "start"
            } else {
                run("Started ${strategy.name}") { Paper.control(id, "start") }
            }
        }, variant = ButtonVariant.Tonal, enabled = !busy.value, icon = ButtonIcons.startIcon())
    }
    // Pre-fills the capital field with the starting capital minus commas, e.g. "1,00,000" becomes
    // "100000", so it reads as a plain number.
    AppTheme.actionButton(label = "Reset", onClick = {
        capInput.value = paperMoney(strategy.capital0).replace(",", "")
        confirm.value = "reset"
    }, variant = ButtonVariant.Ghost, enabled = !busy.value, icon = ButtonIcons.resetIcon())
    // Delete always asks for confirmation, whatever the mode.
    AppTheme.actionButton(label = "Delete", onClick = { confirm.value = "delete" }, variant = ButtonVariant.Danger, enabled = !busy.value, icon = ButtonIcons.deleteIcon())
    // Go live is offered only for paper strategies, and stays disabled until liveReady is true.
    if (strategy.mode == "paper") {
        // Falls back to the shared Rounded.Lock vector, building and caching it on first use.
        var lockIcon = AppIcons.getIcon("Lock")
        // An app-supplied "Lock" icon takes precedence over the stored vector.
        if (lockIcon == null) {
            lockIcon = a_2.e
            if (lockIcon == null) {
                val builder = e_2("Rounded.Lock", 24.0f, 24.0f, 24.0f, 24.0f, false, 96)
                val fill = w0_2(C_2.b)
                val path = l1_2(1, false)
                path.i(18.0f, 8.0f)
                path.f(-1.0f)
                path.g(17.0f, 6.0f)
                path.d(0.0f, -2.76f, -2.24f, -5.0f, -5.0f, -5.0f)
                path.j(7.0f, 3.24f, 7.0f, 6.0f)
                path.l(2.0f)
                path.g(6.0f, 8.0f)
                path.d(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                path.l(10.0f)
                path.d(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                path.f(12.0f)
                path.d(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                path.g(20.0f, 10.0f)
                path.d(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                path.b()
                path.i(12.0f, 17.0f)
                path.d(-1.1f, 0.0f, -2.0f, -0.9f, -2.0f, -2.0f)
                path.k(0.9f, -2.0f, 2.0f, -2.0f)
                path.k(2.0f, 0.9f, 2.0f, 2.0f)
                path.k(-0.9f, 2.0f, -2.0f, 2.0f)
                path.b()
                path.i(9.0f, 8.0f)
                path.g(9.0f, 6.0f)
                path.d(0.0f, -1.66f, 1.34f, -3.0f, 3.0f, -3.0f)
                path.k(3.0f, 1.34f, 3.0f, 3.0f)
                path.l(2.0f)
                path.g(9.0f, 8.0f)
                path.b()
                e_2.a(builder, path.b, 0, "", fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 14336)
                lockIcon = builder.b()
                a_2.e = lockIcon
            }
        }
        AppTheme.actionButton(label = "Go live", onClick = { confirm.value = "golive" }, variant = ButtonVariant.Tonal, enabled = !busy.value && liveReady, icon = lockIcon)
    }
}
