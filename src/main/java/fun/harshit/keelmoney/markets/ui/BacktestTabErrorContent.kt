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

/**
 * Receives the same state holders as the backtest form, so a retry works on whatever the fields
 * hold at that moment.
 */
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
    val kind: MutableState<ConditionKind?>,
    val vals: MutableState<ConditionValues?>,
    val err: MutableState<String>,
    val picked: SnapshotStateMap<String, ConditionKind>,
    val queue: SnapshotStateMap<String, ConditionKind>,
    val saved: MutableState<String>,
    val busy: MutableState<Boolean>,
    val result: MutableState<BacktestResult?>,
    val runCount: MutableIntState,
) {
    @Composable
    operator fun invoke(v: AnimatedVisibilityScope) {
        // The callback is rebuilt only when one of the listed holders changes. The other holders
        // stay as first captured, which holds as long as the same instances are passed in.
        AppTheme.ErrorState(
            err.value,
            onRetry = remember(
                market, symbol, interval, from, fee, store, scope,
                side, stop, kind, vals,
            ) {
                {
                    // The holders themselves are passed, not their values, so the retry reads
                    // current input when tapped rather than input from composition time.
                    runAction(picked, queue, scope, side, stop, saved, market, symbol, interval, from, fee, store, busy, err, result, runCount, kind, vals)
                }
            },
            retryLabel = "The test did not finish",
        )
    }

    companion object {
        private fun runAction(
            picked: SnapshotStateMap<String, ConditionKind>,
            queue: SnapshotStateMap<String, ConditionKind>,
            scope: CoroutineScope,
            side: MutableState<String>,
            stop: MutableState<String>,
            saved: MutableState<String>,
            market: MutableState<String>,
            symbol: MutableState<String>,
            interval: MutableState<String>,
            from: MutableState<String>,
            fee: MutableState<String>,
            store: MarketsStore,
            busy: MutableState<Boolean>,
            err: MutableState<String>,
            result: MutableState<BacktestResult?>,
            runCount: MutableIntState,
            kind: MutableState<ConditionKind?>, vals: MutableState<ConditionValues?>,
        ) {
            // Retry runs the exact same entry point as a normal run, with arguments in the same
            // order.
            runBacktestTab(
                picked, queue, scope, side, stop, saved, market, symbol, interval, from, fee,
                store, busy, err, result, runCount, kind, vals,
            )
        }
    }
}
