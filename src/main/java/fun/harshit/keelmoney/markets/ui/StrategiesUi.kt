package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperSeries
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import kotlinx.coroutines.launch

@Composable
private fun GoLiveDialog(
    strategy: PaperStrategy,
    onDismiss: () -> Unit,
    onConfirmed: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // 0: confirm the strategy name, 1: enter the notification code, 2: live key shown
    var step by remember { mutableIntStateOf(0) }
    var nameInput by remember { mutableStateOf("") }
    var codeInput by remember { mutableStateOf("") }
    var liveKey by remember { mutableStateOf<String?>(null) }
    var sentAt by remember { mutableLongStateOf(0L) }
    var errorText by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val title = "Go live with " + strategy.name + "?"
    AppTheme.ConfirmationDialog(
        title = title,
        onDismiss = {
            liveKey = null
            onDismiss()
        },
        confirm = "Go live",
        onConfirm = {
            if (!busy) {
                when (step) {
                    0 -> {
                        // Trimmed input must match the strategy name exactly, case included,
                        // before any order is placed.
                        if (nameInput.trim() != strategy.name) {
                            errorText = "Type the strategy name exactly to continue."
                        } else {
                            // The busy flag makes repeat taps no-ops while a request is in flight,
                            // so one confirm sends at most one call.
                            busy = true
                            errorText = null
                            scope.launch {
                                val token = Paper.goLive(
                                    strategy.id,
                                    strategy.symbol,
                                    strategy.markets,
                                    strategy.budget,
                                )
                                // A null token means no order went through; the dialog stays on
                                // step 0 so the user can retry.
                                if (token != null) {
                                    sentAt = System.currentTimeMillis()
                                    step = 1
                                    onConfirmed()
                                } else {
                                    errorText = "Couldn't place the order just now. Check your credit balance and try again."
                                }
                                // Cleared on both outcomes so the confirm button works again after
                                // a failure.
                                busy = false
                            }
                        }
                    }
                    1 -> {
                        // Codes shorter than four characters after trimming are rejected here
                        // without calling confirmLive.
                        if (codeInput.trim().length < 4) {
                            errorText = "Enter the code from the notification."
                        } else {
                            busy = true
                            errorText = null
                            scope.launch {
                                val key = Paper.confirmLive(strategy.id, codeInput.trim())
                                if (key != null) {
                                    liveKey = key
                                    step = 2
                                    onConfirmed()
                                    onDone()
                                }
                                busy = false
                            }
                        }
                    }
                    else -> {
                        // Confirming on the final step just closes; the shown key is cleared from
                        // state first, as on dismiss.
                        liveKey = null
                        onDismiss()
                    }
                }
            }
        },
        body = "This starts real trading on Delta, with " + strategy.budget.toLong().formatIndian() + " USD behind it. It places an actual order on your account using your saved keys.",
        danger = false,
    ) {
        Column {
            when (step) {
                0 -> OutlinedTextField(value = nameInput, onValueChange = { nameInput = it }, singleLine = true)
                1 -> OutlinedTextField(value = codeInput, onValueChange = { codeInput = it }, singleLine = true)
                else -> liveKey?.let { Text(it) }
            }
            errorText?.let { Text(it) }
        }
    }
}

@Composable
private fun KillDialog(
    strategy: PaperStrategy,
    onDismiss: () -> Unit,
    onKilled: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var closeOpen by remember { mutableStateOf(false) }
    var token by remember { mutableStateOf("") }
    var errorText by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Prefill the live key if one is stored and nothing was typed yet
    LaunchedEffect(strategy.id) {
        val stored = Paper.storedToken(strategy.id)
        // The token is checked after the stored lookup returns, so anything typed meanwhile is
        // kept.
        if (stored != null && token.isBlank()) {
            token = stored
        }
    }
    val title = "Kill " + strategy.name + "?"
    AppTheme.ConfirmationDialog(
        title = title,
        onDismiss = onDismiss,
        confirm = "Kill",
        onConfirm = {
            if (!busy) {
                if (token.isBlank()) {
                    errorText = "Enter the live key (token)."
                } else {
                    busy = true
                    errorText = null
                    scope.launch {
                        // onKilled and onDone run after kill returns, whatever its outcome, and
                        // busy is reset before they fire.
                        Paper.kill(strategy.id, token, closeOpen)
                        busy = false
                        onKilled()
                        onDone()
                    }
                }
            }
        },
        body = "This voids the live key, so no more orders can be placed. Choose what happens to the positions that are open now.",
        danger = true,
    ) {
        Column {
            OutlinedTextField(value = token, onValueChange = { token = it }, singleLine = true)
            // Off by default, so open positions are not closed unless this is switched on.
            Switch(checked = closeOpen, onCheckedChange = { closeOpen = it })
            errorText?.let { Text(it) }
        }
    }
}

@Composable
private fun LegPnlPanel(symbol: String, trades: List<PaperTrade>) {
    val legTrades = remember(trades, symbol) {
        trades.filter { it.symbol == symbol }
    }
    // Cumulative realised P&L per closed trade, ending with the open trades' P&L added now
    val series = remember(legTrades) {
        // Only closed trades are ordered by exit time to build the steps; open trades count only
        // in the final point.
        val closed = legTrades.filter { !it.open }.sortedBy { it.tExit }
        // With no closed trades there is no series, and the chart is not drawn at all.
        if (closed.isEmpty()) {
            null
        } else {
            val times = ArrayList<Long>()
            val values = ArrayList<Double>()
            // The curve starts at zero at the earliest entry of any trade on this leg, open or
            // closed. Closed P&L of +10 then -4 and open P&L of +3 give the values 0, 10, 6, 9.
            times.add(legTrades.minOf { it.tEntry })
            values.add(0.0)
            var cumulative = 0.0
            for (trade in closed) {
                cumulative += trade.pnl
                times.add(trade.tExit)
                values.add(cumulative)
            }
            // The last point uses the time when the series was built and is only rebuilt when the
            // leg's trades change.
            times.add(System.currentTimeMillis())
            values.add(cumulative + legTrades.filter { it.open }.sumOf { it.pnl })
            PaperSeries(times, values)
        }
    }
    // Keyed on symbol, so switching legs clears the selected point.
    var selected by remember(symbol) { mutableStateOf<Int?>(null) }
    Panel(
        modifier = AppTheme.fillWidth(Modifier),
        outlined = false,
    ) {
        series?.let {
            PaperEquityChart(
                s = it,
                scorecard = null,
                vsBench = false,
                selected = selected,
                onSelect = { i -> selected = i },
                modifier = Modifier.fillMaxWidth(),
                height = 150.dp,
                breathe = false,
            )
        }
    }
}
