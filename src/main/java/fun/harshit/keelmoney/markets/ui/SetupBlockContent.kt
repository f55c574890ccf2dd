/*
 * Draws the backtest setup area inside a column: a strategy picker with its parameter fields, a
 * queue of strategies to compare, market and cost fields, a progress bar and an error area. All
 * state is owned by the caller and passed in as holders. Delegated locals read and write them
 * here, and the same holders are handed on to SetupFields and BacktestTabErrorContent, which can
 * change them. The store and scope are not used directly here and are only forwarded to the error
 * content.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `fun`.harshit.keelmoney.markets.MarketsStore
import kotlinx.coroutines.CoroutineScope
import app.ui.AppTheme
import app.ui.DecimalKeyboard as DecimalKeys
import app.ui.labelText as Dot
import app.ui.Spacing.small as Gap
import app.ui.AppIcons
import app.ui.HintLabel as Hint
import app.ui.DropdownField
import app.ui.AppTheme.DsTextField as Numeric
import app.ui.showTitle as Section
import app.ui.SectionHeader
import androidx.compose.foundation.layout.Box
import app.ui.AppTheme.Banner as SoftCompact
import app.ui.RenderParams.primarySpec as settle
import app.ui.RenderParams.createSpec as timed
import app.ui.*

@Composable
internal fun ColumnScope.SetupBlock(
    kindState: MutableState<String>, valsState: MutableState<Map<String, String>>,
    queue: SnapshotStateList<BtStrat>, marketState: MutableState<String>, symbolState: MutableState<String>,
    intervalState: MutableState<String>, fromState: MutableState<String>, feeState: MutableState<String>,
    store: MarketsStore, scope: CoroutineScope, sideState: MutableState<String>, stopState: MutableState<String>,
    busyState: MutableState<Boolean>, picked: SnapshotStateList<String>, savedState: MutableState<List<Saved>>,
    errState: MutableState<String>, resultState: MutableState<BtResult?>, runCountState: MutableIntState,
) {
    // Each local delegates to a caller-owned holder, so writes here update shared state. The val
    // ones are only read in this function.
    var kind by kindState
    var vals by valsState
    val market by marketState
    var symbol by symbolState
    val interval by intervalState
    var from by fromState
    var fee by feeState
    var stop by stopState
    val busy by busyState
    val err by errState

    Section("Backtest")
    Hint("The server runs it on years of Binance candles; this screen only sets it up and shows the result.")
    Column(Modifier.padding(top = Gap), verticalArrangement = Arrangement.spacedBy(Gap)) {
        // Switching strategy replaces every value with the new strategy's defaults, whole numbers
        // without a decimal part and others such as 2.5 as they are. A fresh HashMap is assigned
        // so the state sees a new reference and recomposes.
        DropdownField("Strategy", kind, KINDS.map { it.first },
            { kind = it; vals = HashMap(defaults(it).mapValues { e -> e.value.let { d -> if (d % 1.0 == 0.0) d.toInt().toString() else d.toString() } }) },
            Modifier.fillMaxWidth(), { k -> KINDS.firstOrNull { it.first == k }?.second ?: k })
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Gap)) {
            // There is one field for each key of the selected strategy's defaults, so the row
            // changes when the strategy changes. A key missing from vals shows an empty field.
            for (k in defaults(kind).keys) {
                // Keep only digits and the decimal point, at most five characters.
                Numeric(vals[k] ?: "", { vals = HashMap(vals + (k to it.filter { c -> c.isDigit() || c == '.' }.take(5))) },
                    Modifier.weight(1f), LABEL[k] ?: k, singleLine = true, keyboardOptions = DecimalKeys)
            }
        }
        Box { Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            BuyBtn("Add to compare") {
                // Takes a snapshot of the current values as numbers. Text that does not parse,
                // such as "" or ".", becomes 0.0, while "2.5" becomes 2.5.
                queue.add(BtStrat(kind, vals.mapValues { it.value.toDoubleOrNull() ?: 0.0 }))
            }
            // The Clear button appears only when the queue has entries, and its label counts them,
            // for example "Clear (3)".
            if (queue.isNotEmpty()) Soft("Clear (${queue.size})") { queue.clear() }
        } }
        // Each row is keyed by its index and name, so two queued strategies with the same name
        // stay separate rows.
        queue.forEachIndexed { i, s ->
            key(i, s.name) {
                Row(Modifier.fillMaxWidth().animateContentSize(settle()), verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Gap)) {
                    // The badge colour cycles through COLORS by index, so with four colours the
                    // fifth entry reuses the first.
                    Dot(badgeColor = COLORS[i % COLORS.size])
                    Text(s.name, Modifier.weight(1f), style = AppTheme.colors.Ty.body)
                    val desc = "Remove ${s.name} from the comparison"
                    // Removes by the index captured for this row, and the later entries then shift
                    // down one place.
                    SoftCompact({ queue.removeAt(i) }, desc, color = AppTheme.colors.OnSurfaceVariant, icon = AppIcons.Close)
                }
            }
        }

        SectionHeader("Market, costs and stop", expanded = true, dense = false) {
            // Market, interval and side are passed as holders. The other four are passed as values
            // with callbacks, and the symbol is upper-cased before it is stored, so "btcusdt"
            // becomes "BTCUSDT".
            SetupFields(marketState, intervalState, sideState, symbol, from, fee, stop,
                onSymbolInput = { symbol = it.uppercase() },
                onFromInput = { from = it }, onFeeInput = { fee = it }, onStopInput = { stop = it })
        }

        // While busy, the bar expands in with a 200 fade and leaves with a shorter 120 fade.
        AnimatedVisibility(busy, enter = expandVertically(settle()) + fadeIn(timed(200)),
            exit = shrinkVertically(settle()) + fadeOut(timed(120))) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // The error area is shown whenever err holds any non-whitespace text.
        AnimatedVisibility(!err.isBlank(), enter = expandVertically(settle()) + fadeIn(timed(200)),
            exit = shrinkVertically(settle()) + fadeOut(timed(120))) {
            // BacktestTabErrorContent returns content that is invoked here with the visibility
            // scope, and it receives every state holder, so it may change any of them.
            BacktestTabErrorContent(marketState, symbolState, intervalState, fromState, feeState, store, scope, sideState, stopState, kindState, valsState, errState, picked, queue, savedState, busyState, resultState, runCountState)(this)
        }
    }
}
