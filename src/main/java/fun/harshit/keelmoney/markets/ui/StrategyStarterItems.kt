/*
 * Shows one chip for each STARTERS entry. A chip's click replaces the node list, clears selection
 * and pending wiring, and posts a "Loaded" message, which MessageText shows in the positive
 * colour.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.AppTheme.Chip
import app.ui.*

/** The "Start from" row of presets: tapping one replaces the graph with that starter. */
@Composable
internal fun StarterItems(dep: StrategyComposeDeps, nodes: SnapshotStateList<GNode>) {
    val s = dep.state
    PlainLabel("Start from")
    for (name in STARTERS) {
        val load = remember(name) { {
            nodes.clear(); nodes.addAll(starterGraph(name))
            // Only a blank name or the default "My strategy" is replaced, so a name the user typed
            // is kept.
            if (s.strategyName.value.isBlank() ||
                s.strategyName.value == "My strategy") s.strategyName.value = name
            s.selectedNodeId.value = null; s.pendingFromId.value = null
            s.backtestMessage.value = "Loaded “$name”. Tap a block to change its numbers."
        } }
        Chip(name, false, load)
    }
}
