package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import app.ui.KeyedHandlers
import app.ui.Spacing
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun StrategyList(
    state: Paper.State,
    selectedId: String?,
    scope: CoroutineScope,
    keyed: HashMap<String, d0.g_2>,
    onSelect: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        SummaryCard(state)
        state.items.forEachIndexed { index, s ->
            key(s.id) {
                StrategyCard(s, index, s.id == selectedId, keyed, onSelect)
            }
        }
    }
}

private fun setDetailText(selected: MutableState<String?>, id: String) {
    selected.value = id
}

private fun resetCapitalAction(
    snack: KeyedHandlers,
    strategy: PaperStrategy,
    capitalText: MutableState<String>,
    pending: MutableState<String?>,
    strategyId: String,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    reload: MutableIntState,
    resetCapital: suspend (String, Double) -> Unit,
) {
    // "1500" parses to 1500.0; blank or non-numeric text gives null.
    val amount = capitalText.value.toDoubleOrNull()
    // Zero and negative amounts are rejected along with unparseable text.
    if (amount == null || amount <= 0) {
        snack.registerNamedHandler("Enter a starting capital above 0", null, null)
    } else {
        // Cleared only for a valid amount, so bad input leaves the confirmation open for
        // correction.
        pending.value = null
        runStrategyAction(
            scope,
            snack,
            busy,
            reload,
            "Reset ${strategy.name}",
        ) { resetCapital(strategyId, amount) }
    }
}

private fun createTextState(): MutableState<String?> {
    return mutableStateOf(null)
}

private fun clearTextState(pending: MutableState<String?>) {
    pending.value = null
}

private fun incrementCounterC(reload: MutableIntState) {
    reload.intValue = reload.intValue + 1
}

/** Run one strategy action with the shared busy/error/refresh handling. */
private fun runStrategyAction(
    scope: CoroutineScope,
    snack: KeyedHandlers,
    busy: MutableState<Boolean>,
    reload: MutableIntState,
    done: String,
    block: suspend () -> Unit,
) {
    scope.launch {
        busy.value = true
        try {
            block()
            snack.registerNamedHandler(done, null, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            snack.registerNamedHandler(e.message ?: "That did not work", null, null)
        }
        // Reached after both success and a caught failure, so the busy flag clears and the list
        // reloads either way.
        busy.value = false
        // Any change to this counter is what triggers the reload.
        reload.intValue = reload.intValue + 1
    }
}

// Tapping the selected id again clears the selection.
private fun toggleDetailText(selected: MutableState<String?>, id: String) {
    val shown = selected.value
    selected.value = if (shown == id) null else id
}

private fun startStopAction(
    strategy: PaperStrategy,
    pending: MutableState<String?>,
    strategyId: String,
    scope: CoroutineScope,
    snack: KeyedHandlers,
    busy: MutableState<Boolean>,
    reload: MutableIntState,
    send: suspend (String, String) -> Unit,
) {
    // Requires pending to be set when called, or this throws. Any value other than "stop" is
    // reported as "Started".
    val requested = pending.value!!
    // Cleared before launching so the confirmation closes at once, while the work runs in the
    // background.
    pending.value = null
    runStrategyAction(
        scope,
        snack,
        busy,
        reload,
        "${if (requested == "stop") "Stopped" else "Started"} ${strategy.name}",
    ) { send(strategyId, requested) }
}

private fun createFlagState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

private fun detailWriteHandler(selected: MutableState<String?>, id: String) {
    selected.value = id
}

private fun incrementCounterA(reload: MutableIntState) {
    reload.intValue = reload.intValue + 1
}

private fun clearActiveState(pending: MutableState<String?>) {
    pending.value = null
}

// Closes the confirmation and marks the server as not reachable yet.
private fun serverNotReady(
    snack: KeyedHandlers,
    pending: MutableState<String?>,
    unavailable: MutableState<Boolean>,
) {
    pending.value = null
    unavailable.value = true
    snack.registerNamedHandler("Server not ready", null, null)
}

private fun serverNotReadyB(
    snack: KeyedHandlers,
    pending: MutableState<String?>,
    unavailable: MutableState<Boolean>,
) {
    pending.value = null
    unavailable.value = true
    snack.registerNamedHandler("Server not ready", null, null)
}

private fun incrementCounterB(reload: MutableIntState) {
    reload.intValue = reload.intValue + 1
}

private fun createFilterState(): MutableState<String> {
    // Starts on "all", so nothing is filtered out until the user picks another value.
    return mutableStateOf("all")
}

private fun detailWriteHandlerB(selected: MutableState<String?>, id: String) {
    selected.value = id
}

private fun filterWrite(filter: MutableState<String>, value: String) {
    filter.value = value
}

private fun killHandler(
    snack: KeyedHandlers,
    strategy: PaperStrategy,
    pending: MutableState<String?>,
    reload: MutableIntState,
) {
    // Runs no suspend work itself; it closes the confirmation, reports, and bumps reload to
    // refetch.
    pending.value = null
    snack.registerNamedHandler("Kill sent for " + strategy.name, null, null)
    reload.intValue = reload.intValue + 1
}

// Closes the confirmation and launches the confirmed work.
private fun sendHandler(
    scope: CoroutineScope,
    pending: MutableState<String?>,
    work: suspend CoroutineScope.() -> Unit,
) {
    pending.value = null
    scope.launch(block = work)
}

private fun clearDetailTextC(pending: MutableState<String?>) {
    pending.value = null
}

private fun clearDetailTextB(pending: MutableState<String?>) {
    pending.value = null
}

private fun clearDetailText(pending: MutableState<String?>) {
    pending.value = null
}
