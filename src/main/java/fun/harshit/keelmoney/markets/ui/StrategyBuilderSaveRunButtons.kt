/*
 * Save and Run buttons that both compile the graph from the current nodes and name first; if
 * compiling fails, the error text goes into the message state and neither callback runs.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.AppTheme
import app.ui.ButtonVariant
import kotlinx.serialization.json.JsonObject
import app.ui.*

class StrategyBuilderSaveRunButtons(private val onSave: (String, List<GNode>, JsonObject) -> Unit, private val onRun: (String, List<GNode>, JsonObject) -> Unit, private val nodes: SnapshotStateList<GNode>, private val name: MutableState<String>, private val msg: MutableState<String?>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The callbacks get a copy of the node list taken at the time of the click, and only Save
        // sets a success message.
        actionButton(text = "Save", onClick = { val (json, error) = compileGraph(nodes, name.value); if (json == null) msg.value = error else { onSave(name.value, nodes.toList(), json); msg.value = "Saved." } }, variant = ButtonVariant.Ghost)
        actionButton(text = "Run", onClick = { val (json, error) = compileGraph(nodes, name.value); if (json == null) msg.value = error else onRun(name.value, nodes.toList(), json) })
    }
}
