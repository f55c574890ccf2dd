/*
 * Composes the run, compare and clear buttons for the backtest setup, reading and changing Compose
 * state holders passed in by the caller. The main button's label and enabled flag follow busy and
 * the queue size, and its click passes every holder to runBacktest. The Add button's enabled flag
 * and a second check inside addCurrentToQueue both cap the queue at 4. Because queue is a
 * SnapshotStateList, adding or clearing recomposes this UI, so the labels and the Clear button
 * update.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.ButtonVariant
import app.ui.actionButton
import `fun`.harshit.keelmoney.markets.MarketsStore
import kotlinx.coroutines.CoroutineScope
import app.ui.*

/** Run, compare and clear buttons of the backtest setup. */
internal class SetupActionsLambda(
    private val queue: SnapshotStateList<BtStrat>,
    private val market: MutableState<String>,
    private val symbol: MutableState<String>,
    private val interval: MutableState<String>,
    private val from: MutableState<String>,
    private val fee: MutableState<String>,
    private val store: MarketsStore,
    private val scope: CoroutineScope,
    private val side: MutableState<String>,
    private val stop: MutableState<String>,
    private val kind: MutableState<String>,
    private val vals: MutableState<Map<String, String>>,
    private val busy: MutableState<Boolean>,
    private val picked: SnapshotStateList<String>,
    private val saved: MutableState<List<Saved>>,
    private val err: MutableState<String>,
    private val result: MutableState<BtResult?>,
    private val runCount: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        // Busy takes priority: with 3 queued while busy the label is "Running…", and with 3 queued
        // while idle it is "Compare 3"; with 0 or 1 queued it reads "Run".
        val mLabel = if (this.busy.value) "Running…" else if (this.queue.size >= 2) "Compare " + this.queue.size else "Run"
        actionButton(
            text = mLabel,
            onClick = { runBacktest(this.picked, this.queue, this.scope, this.side, this.stop, this.saved, this.market, this.symbol, this.interval, this.from, this.fee, this.store, this.busy, this.err, this.result, this.runCount, this.kind, this.vals) },
            enabled = !this.busy.value,
        )
        actionButton(
            text = "Add to compare",
            onClick = { addCurrentToQueue(this.queue, this.kind, this.vals) },
            variant = ButtonVariant.Tonal,
            enabled = this.queue.size < 4 && !this.busy.value,
        )
        if (!this.queue.isEmpty()) {
            actionButton(
                text = "Clear",
                onClick = { clearQueue(this.queue) },
                variant = ButtonVariant.Ghost,
            )
        }
    }

    private fun addCurrentToQueue(queue: SnapshotStateList<BtStrat>, kind: MutableState<String>, vals: MutableState<Map<String, String>>) {
        // The size is checked again here, so the cap of 4 holds even if a click arrives after the
        // queue has filled.
        if (queue.size < 4) {
            queue.add(currentQueueItem(kind, vals))
        }
    }

    private fun clearQueue(queue: SnapshotStateList<BtStrat>) {
        // Emptying the list also removes the Clear button on the next recomposition, through the
        // isEmpty check above.
        queue.clear()
    }
}
