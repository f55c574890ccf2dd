/*
 * Edits the selected GNode and renders nothing when node is null. It shows the title with Copy and
 * Delete buttons, then help text, then inputs for the parameters. Each edit looks the node up by
 * id in the shared list and replaces that element with a copy made by with(). This way the
 * snapshot list records the change, and the captured node supplies only its id and the values
 * shown. Deleting first snapshots the list, then removes the node and every input that points at
 * it, clears from and selected, and offers an undo that puts the snapshot back.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import app.ui.AdaptiveGrid
import app.ui.actionButton as AppButton
import app.ui.ButtonVariant
import app.ui.AppTheme.ChipFlowRow as ChipRow
import app.ui.AppTheme.DsTextField as FormTextField
import app.ui.HintLabel as HintText
import app.ui.NumberKeyboard
import app.ui.AppTheme.Chip as PillChip
import app.ui.SmallLabel as SectionLabel
import app.ui.MessageBannerState as UndoController
import app.ui.AppTheme.current as appTheme
import app.ui.Spacing.screenPadding as cardPadding
import app.ui.SpacingScale.getSpacingC as itemGap
import app.ui.Spacing
import app.ui.*

class StrategyNodeEditor(
    private val node: GNode?,
    private val undo: UndoController,
    private val nodes: SnapshotStateList<GNode>,
    private val from: MutableState<Int?>,
    private val selected: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val sel = node ?: return
        val def = def(sel.type)
        Column(
            Modifier
                .fillMaxWidth(1f)
                .background(appTheme().surface, RectangleShape)
                .padding(cardPadding()),
            verticalArrangement = Arrangement.spacedBy(itemGap()),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(itemGap()),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    def.title,
                    Modifier.weight(1f),
                    style = appTheme().typography.title,
                )
                AppButton(
                    "Copy",
                    onClick = { duplicateNode(nodes, sel) },
                    variant = ButtonVariant.Tonal,
                )
                AppButton(
                    "Delete",
                    onClick = { deleteNode(nodes, undo, def, sel, from, selected) },
                    variant = ButtonVariant.Danger,
                )
            }
            HintText(def.help)
            // Fields for "lib" nodes come from the keys in the node's own params, not from its
            // definition. "pta" is left out, and these fields sit above the ones the definition
            // declares.
            if (sel.type == "lib") {
                val keys = sel.params.filterKeys { it != "pta" }.keys.toList()
                if (keys.isNotEmpty()) {
                    AdaptiveGrid(keys.size, null, 120, 4, itemGap()) { index ->
                        val k = keys[index]
                        FormTextField(
                            sel.params[k] ?: "",
                            onValueChange = { setNumericParam(nodes, sel, k, it) },
                            modifier = Modifier.fillMaxWidth(1f),
                            label = k,
                            singleLine = true,
                            keyboardOptions = NumberKeyboard,
                        )
                    }
                }
            }
            // Params that have choices become chip rows, and those without become numeric text
            // fields. All chip rows render before the numeric grid.
            val numberParams = def.params.filter { it.choices.isEmpty() }
            val choiceParams = def.params.filter { it.choices.isNotEmpty() }
            for (p in choiceParams) {
                SectionLabel(p.label)
                ChipRow {
                    // A missing key falls back to p.default; for example, a freshly added node has
                    // empty params, so the default chip shows as selected.
                    val current = sel.params[p.key] ?: p.default
                    for (choice in p.choices) {
                        PillChip(
                            choice,
                            selected = current == choice,
                            onClick = { setChoiceParam(nodes, sel, p, choice) },
                        )
                    }
                }
            }
            if (numberParams.isNotEmpty()) {
                AdaptiveGrid(numberParams.size, null, 120, 4, itemGap()) { index ->
                    val p = numberParams[index]
                    val value = sel.params[p.key] ?: p.default
                    FormTextField(
                        value,
                        onValueChange = { raw -> updateNumericParam(nodes, sel, p, raw) },
                        modifier = Modifier.fillMaxWidth(1f),
                        label = p.label,
                        singleLine = true,
                        keyboardOptions = NumberKeyboard,
                    )
                }
            }
        }
    }

    companion object {
        private fun setFrom(from: MutableState<Int?>, value: Int?) {
            from.value = value
        }

        private fun setSelected(selected: MutableState<Int?>, value: Int?) {
            selected.value = value
        }

        private fun setNumericParam(nodes: SnapshotStateList<GNode>, node: GNode, key: String, raw: String) {
            // If the node has been removed from the list, i is -1 and the edit is dropped.
            val i = nodes.indexOfFirst { isSameNode(it, node) }
            if (i >= 0) {
                // For example, "12a.5x" becomes "12.5", and "123456789" is cut to "12345678".
                val filtered = raw.filter { ch -> ch.isDigit() || ch == '.' || ch == '-' }.take(8)
                nodes[i] = nodes[i].with(params = nodes[i].params + (key to filtered))
            }
        }

        private fun updateNumericParam(
            nodes: SnapshotStateList<GNode>,
            node: GNode,
            p: PDef,
            raw: String,
        ) {
            val i = nodes.indexOfFirst { isSameNode(it, node) }
            if (i >= 0) {
                // Keep only digits, dots and minus signs, at most 8 characters.
                val filtered = raw.filter { ch -> ch.isDigit() || ch == '.' || ch == '-' }.take(8)
                // Adding the pair to the map overwrites any value the key already has, or adds the
                // key if it is new.
                nodes[i] = nodes[i].with(params = nodes[i].params + (p.key to filtered))
            }
        }

        private fun setChoiceParam(
            nodes: SnapshotStateList<GNode>,
            node: GNode,
            p: PDef,
            value: String,
        ) {
            val i = nodes.indexOfFirst { isSameNode(it, node) }
            if (i >= 0) {
                // Choice values are stored exactly as given, without the character filter used for
                // numeric fields.
                nodes[i] = nodes[i].with(params = nodes[i].params + (p.key to value))
            }
        }

        /**
         * Nodes match by id alone, so an older copy of a node still matches its current version in
         * the list.
         */
        private fun isSameNode(
            node: GNode,
            other: GNode,
        ): Boolean = other.id == node.id

        private fun replaceNodes(
            nodes: SnapshotStateList<GNode>,
            replacement: List<GNode>,
        ) {
            // Clearing and then re-adding restores the earlier contents in their original order.
            nodes.clear()
            nodes.addAll(replacement)
        }

        private fun duplicateNode(
            nodes: SnapshotStateList<GNode>,
            node: GNode,
        ) {
            // A copy is made only while the original is still in the list. It is placed 24 units
            // down and to the right, keeps the same params, and starts with no inputs.
            val i = nodes.indexOfFirst { it.id == node.id }
            if (i >= 0) {
                nodes.add(
                    GNode(
                        nextId(nodes),
                        node.type,
                        node.x + 24f,
                        node.y + 24f,
                        node.params,
                        emptyMap(),
                    ),
                )
            }
        }

        private fun deleteNode(
            nodes: SnapshotStateList<GNode>,
            undo: UndoController,
            def: NDef,
            node: GNode,
            from: MutableState<Int?>,
            selected: MutableState<Int?>,
        ) {
            // The snapshot is taken before any change, so undo restores both the node and the
            // connections removed from other nodes.
            val snap = nodes.toList()
            nodes.removeAll { isSameNode(node, it) }
            // Drop every connection that pointed at the removed block.
            for (i in nodes.indices) {
                val nd = nodes[i]
                // Each input value is a pair of the source id and its output index. Only nodes that
                // reference the removed id are rewritten.
                if (nd.inputs.values.any { src -> src.first == node.id }) {
                    // For example, with inputs {a: (5, 0), b: (3, 1)}, deleting node 5 leaves {b:
                    // (3, 1)}.
                    val cleaned = nd.inputs.filterValues { src -> src.first != node.id }
                    nodes[i] = nd.with(inputs = cleaned)
                }
            }
            // Both from and selected are cleared unconditionally, even if they held ids of other
            // nodes.
            setFrom(from, null)
            setSelected(selected, null)
            // Undo replaces the whole list with the snapshot, so any edits made after the delete
            // are discarded along with it.
            undo.showMessage("Deleted ${def.title} block") { replaceNodes(nodes, snap) }
        }
    }
}
