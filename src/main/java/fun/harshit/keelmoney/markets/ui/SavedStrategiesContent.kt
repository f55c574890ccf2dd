/*
 * Draws the backtest setup list: one selectable row per saved strategy, editor launch buttons, and
 * a Run button that appears once a strategy is picked. Selection lives in picked as strategy
 * names, so a row's tick, its delete and the Run count all match strategies by name. Editing works
 * by setting builder to the chosen strategy (null for a new one) and raising either ruling or
 * building to open the rule or block editor. Deletes write the shrunken list through storeSaved,
 * and the undo action rebuilds from loadSaved. Run hands every piece of shared form and result
 * state to runBacktest.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.MarketsStore
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.ActionParams
import app.ui.ButtonVariant
import app.ui.ComposeHelpers.MenuEntry
import app.ui.OverflowMenu
import app.ui.SmallLabel
import app.ui.KeyedHandlers as SnackState
import app.ui.SpacingScale
import androidx.compose.material3.Text
import app.ui.actionButton
import app.ui.AppTheme.EmptyState as indexed
import kotlinx.coroutines.CoroutineScope
import app.ui.*

/** Setup section of the backtest tab: saved strategies with multi-select, the strategy builders and a Run button. */
@Composable
internal fun ColumnScope.BtListContent(
    saved: MutableState<List<Saved>>, picked: SnapshotStateList<String>, snack: SnackState,
    builder: MutableState<Saved?>, ruling: MutableState<Boolean>, building: MutableState<Boolean>,
    queue: SnapshotStateList<BtStrat>,
    market: MutableState<String>, symbol: MutableState<String>, interval: MutableState<String>,
    from: MutableState<String>, fee: MutableState<String>,
    store: MarketsStore, scope: CoroutineScope,
    side: MutableState<String>, stop: MutableState<String>, kind: MutableState<String>, vals: MutableState<Map<String, String>>,
    busy: MutableState<Boolean>, err: MutableState<String>, result: MutableState<BtResult?>, runCount: MutableIntState,
) {
    SmallLabel("My strategies")
    Text(
        "Describe a strategy in one sentence or fill in simple rules, then Run. Tick several saved strategies and press Run to compare them.",
        modifier = Modifier.padding(bottom = SpacingScale.Section),
    )
    if (saved.value.isEmpty()) {
        Text(
            "Nothing saved yet. Tap New strategy to build one.",
            modifier = Modifier.padding(vertical = SpacingScale.Item),
        )
    }
    // Each row is keyed by name, so its remembered lambdas follow the strategy, not its position.
    // Two saved entries with the same name would share one tick and be deleted together.
    saved.value.forEachIndexed { index, sv ->
        key(sv.name) {
            val on = sv.name in picked
            // The row's main tap toggles it into the selection; Edit/Delete sit in its menu.
            val toggle: () -> Unit = remember(on, sv) {
                { if (on) picked.remove(sv.name) else picked.add(sv.name) }
            }
            MenuEntry(
                title = sv.name,
                modifier = Modifier.indexed(index),
                subtitle = when {
                    // Order matters: no rules and an empty graph means "ready to run", and rules
                    // take priority over a graph when both exist.
                    sv.graph.isEmpty() && sv.rules == null -> "ready to run"
                    sv.rules != null -> "rules"
                    else -> "blocks"
                },
                leading = { Pick(on) },
                trailing = {
                    OverflowMenu(
                        buildList {
                            // Edit only when there's something to open (rules or a block graph).
                            if (sv.rules != null || sv.graph.isNotEmpty()) {
                                val onOpen: () -> Unit = remember(sv) {
                                    {
                                        builder.value = sv
                                        // builder is set before the flag flips, so the editor
                                        // opens with this strategy. Rules open the rule editor;
                                        // otherwise the block editor opens.
                                        if (sv.rules != null) ruling.value = true else building.value = true
                                    }
                                }
                                add(ActionParams("Edit", onOpen))
                            }
                            // Delete with undo: remove now, and let the snackbar action splice the
                            // strategy back in at its old position.
                            val onDelete: () -> Unit = remember(sv, snack) {
                                {
                                    // The index is taken before filtering so undo can put the
                                    // strategy back in place. For example, deleting the third of
                                    // five gives idx 2. If the name is missing, idx is -1, and the
                                    // undo's coerceIn later turns that into 0.
                                    val idx = saved.value.indexOfFirst { it.name == sv.name }
                                    saved.value = saved.value.filterNot { it.name == sv.name }
                                    storeSaved(saved.value)
                                    // Unpicking keeps the Run count and the run from including a
                                    // strategy that no longer exists.
                                    picked.remove(sv.name)
                                    snack.show("Deleted \"${sv.name}\"") {
                                        // Restores from the stored list, unless the strategy is already back.
                                        val current = loadSaved()
                                        // Undo reads the stored list rather than the captured one
                                        // and skips re-adding if the name is already present. This
                                        // stops a duplicate entry if a strategy with that name has
                                        // come back since the delete.
                                        if (current.none { it.name == sv.name }) {
                                            val l = current.toMutableList()
                                            // The clamp copes with a list that shrank after the
                                            // delete. For example, idx 4 with only two strategies
                                            // left inserts at position 2, the end.
                                            l.add(idx.coerceIn(0, l.size), sv)
                                            saved.value = l
                                            storeSaved(saved.value)
                                        }
                                    }
                                }
                            }
                            add(ActionParams("Delete", onDelete, true))
                        },
                        contentDescription = "Options for ${sv.name}",
                    )
                },
                onClick = toggle,
            )
        }
    }

    // The strategy builders, then a Run button once something is picked.
    Panel(modifier = Modifier.padding(top = SpacingScale.Section)) {
        // Clearing builder means the rule editor starts blank instead of reopening the last edited
        // strategy.
        actionButton(
            text = "New strategy",
            onClick = remember { { builder.value = null; ruling.value = true } },
            variant = ButtonVariant.Tonal,
        )
        // Same blank start, but it opens the block-wiring editor instead.
        actionButton(
            text = "Advanced: wire blocks",
            onClick = remember { { builder.value = null; building.value = true } },
            variant = ButtonVariant.Ghost,
        )

        if (picked.isNotEmpty()) {
            // The label counts picked strategies plus queued ones, so 2 ticked and 1 queued reads
            // "Run 3". The button is disabled while busy is set, so it cannot start a second run
            // during one already in progress.
            actionButton(
                text = if (busy.value) "Running…" else "Run ${picked.size + queue.size}",
                onClick = remember(market, symbol, interval, from, fee, store, scope, side, stop, kind, vals) {
                    {
                        runBacktest(
                            picked, queue, scope, side, stop, saved, market, symbol, interval, from, fee, store,
                            busy, err, result, runCount, kind, vals,
                        )
                    }
                },
                enabled = !busy.value,
            )
        }
    }
}
