/*
 * Shows the backtest tab's error state, with the message held in err and a retry action that
 * starts the backtest again. The class only carries the tab's shared state: the form fields, the
 * picked and queued strategies, the saved list, the busy flag, the result and the run counter.
 * Retry passes all of these unchanged through runAction to runBacktest. So a new run reads
 * whatever the form holds at the moment of the tap, and writes its outcome back into the same
 * busy, err and result states.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import `fun`.harshit.keelmoney.markets.MarketsStore
import app.ui.AppTheme
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.*

internal class BacktestTabErrorContent(
    val market: MutableState<String>,
    val symbol: MutableState<String>,
    val interval: MutableState<String>,
    val from: MutableState<String>,
    val fee: MutableState<String>,
    val store: MarketsStore,
    val scope: CoroutineScope,
    val side: MutableState<String>,
    val stop: MutableState<String>,
    val kind: MutableState<String>,
    val vals: MutableState<Map<String, String>>,
    val err: MutableState<String>,
    val picked: SnapshotStateList<String>,
    val queue: SnapshotStateList<BtStrat>,
    val saved: MutableState<List<Saved>>,
    val busy: MutableState<Boolean>,
    val result: MutableState<BtResult?>,
    val runCount: MutableIntState,
) {
    @Composable
    operator fun invoke(v: AnimatedVisibilityScope) {
        // The retry lambda is remembered with only the listed states, store and scope as keys, so
        // it is rebuilt only when one of those objects changes. Mutating the values inside those
        // states does not rebuild it, but the lambda reads them at call time, so a retry still
        // sees current input.
        ComposeHelpers.ErrorState(
            err.value,
            onRetry = remember(
                market, symbol, interval, from, fee, store, scope,
                side, stop, kind, vals,
            ) {
                {
                    // The arguments are listed in runAction's own parameter order, which differs
                    // from the order of the constructor, so they must be matched by position
                    // rather than copied from the class header.
                    runAction(picked, queue, scope, side, stop, saved, market, symbol, interval, from, fee, store, busy, err, result, runCount, kind, vals)
                }
            },
            title = "The test did not finish",
        )
    }

    companion object {
        /**
         * Forwards every argument to runBacktest in exactly the order it receives them, adding no
         * checks or defaults.
         */
        private fun runAction(
            picked: SnapshotStateList<String>,
            queue: SnapshotStateList<BtStrat>,
            scope: CoroutineScope,
            side: MutableState<String>,
            stop: MutableState<String>,
            saved: MutableState<List<Saved>>,
            market: MutableState<String>,
            symbol: MutableState<String>,
            interval: MutableState<String>,
            from: MutableState<String>,
            fee: MutableState<String>,
            store: MarketsStore,
            busy: MutableState<Boolean>,
            err: MutableState<String>,
            result: MutableState<BtResult?>,
            runCount: MutableIntState,
            kind: MutableState<String>, vals: MutableState<Map<String, String>>,
        ) {
            runBacktest(
                picked, queue, scope, side, stop, saved, market, symbol, interval, from, fee,
                store, busy, err, result, runCount, kind, vals,
            )
        }
    }
}
