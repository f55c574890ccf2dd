package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.AppTheme.DsTextField
import app.ui.ButtonVariant
import app.ui.Spacing
import app.ui.DecimalKeyboard
import app.ui.actionButton

// Parts that the backtest setup and the builders' pieces call.

/**
 * The market, interval and side choosers ([SideSelectorsLambda]) and the coin, start, fee and
 * stop fields of the backtest setup; typed text goes through the on*Input callbacks.
 */
@Composable
internal fun ColumnScope.SetupFields(
    market: MutableState<String>,
    interval: MutableState<String>,
    side: MutableState<String>,
    symbol: String,
    from: String,
    fee: String,
    stop: String,
    onSymbolInput: (String) -> Unit,
    onFromInput: (String) -> Unit,
    onFeeInput: (String) -> Unit,
    onStopInput: (String) -> Unit,
) {
    AppTheme.ThemedContainer { SideSelectorsLambda(market, interval, side)(this) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
        DsTextField(symbol, onSymbolInput, Modifier.weight(1f), "Coin", singleLine = true)
        DsTextField(from, onFromInput, Modifier.weight(1f), "From (YYYY-MM-DD)", singleLine = true)
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
        DsTextField(fee, onFeeInput, Modifier.weight(1f), "Fee % per trade", singleLine = true, keyboardOptions = DecimalKeyboard)
        DsTextField(stop, onStopInput, Modifier.weight(1f), "Stop loss % (0 = none)", singleLine = true, keyboardOptions = DecimalKeyboard)
    }
}

/** The setup's main button. */
@Composable
internal fun BuyBtn(label: String, onClick: () -> Unit) {
    actionButton(label, onClick, variant = ButtonVariant.Tonal)
}

/** The setup's quiet button. */
@Composable
internal fun Soft(label: String, onClick: () -> Unit) {
    actionButton(label, onClick, variant = ButtonVariant.Ghost)
}

/** Under "Say it in words": the presets to start from ([PresetListContent]). */
internal class RuleBuilderSummary(
    private val entry: SnapshotStateList<Rule>,
    private val exit: SnapshotStateList<Rule>,
    private val entryAll: MutableState<Boolean>,
    private val exitAll: MutableState<Boolean>,
    private val side: MutableState<String>,
    private val stop: MutableState<String>,
    private val target: MutableState<String>,
    private val name: MutableState<String>,
    private val msg: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        PresetListContent(entry, exit, entryAll, exitAll, side, stop, target, name, msg)
    }
}

/** The block builder's shared state, as its hoisted pieces read it. */
internal class StrategyComposeDeps(val state: State) {
    class State(
        val showHelp: MutableState<Boolean>,
        val backtestMessage: MutableState<String>,
        val strategyName: MutableState<String>,
        val selectedNodeId: MutableState<Int?>,
        val pendingFromId: MutableState<Pair<Int, Int>?>,
    )
}
