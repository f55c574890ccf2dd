/*
 * Renders one chip per choice of a parameter definition; a tap writes that choice into the node's
 * params by replacing the node with the matching id in the shared list.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.ui.AppTheme
import app.ui.*

class ChoiceParamChips(private val def: PDef, private val node: GNode, private val nodes: SnapshotStateList<GNode>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        for (choice in def.choices) {
            // When the key is unset, the chip equal to the definition's default shows as selected.
            val current = node.params[def.key] ?: def.default
            val isSelected = current == choice
            AppTheme.Chip(label = choice, selected = isSelected, onClick = { val idx = nodes.indexOfFirst { ni: GNode -> ni.id == node.id }; val n = nodes[idx]; nodes[idx] = n.with(params = n.params + (def.key to choice)) })
        }
    }
}
