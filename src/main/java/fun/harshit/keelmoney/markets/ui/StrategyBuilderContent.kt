/*
 * Renders a visual editor for a block strategy: a top bar with Save and Run, a name field, a
 * status line, a dismissible hint, a pannable canvas of blocks joined by curved wires, a bar for
 * the selected block, and a bottom palette for adding blocks. The caller owns all of the state,
 * and this composable only reads and changes it. A wire is not stored separately. It lives in the
 * target node's inputs map as input name mapped to a pair of source node id and source output row.
 * The canvas draws wires from those entries, and taps on the input dots create or remove them.
 * Node positions are in canvas units, and each one is mapped to the screen as pan plus position
 * times d.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.ui.AppShapes
import app.ui.AppTheme
import app.ui.DsBorders as Borders
import app.ui.MessageBannerState
import app.ui.Motion
import app.ui.AppTheme.ThemedContainer as ScrollRow
import app.ui.Spacing
import app.ui.AppTheme.DsTextField as TextInput
import app.ui.ComposeHelpers.TopAppBar as TopBar
import app.ui.TouchTargets as Touch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import app.ui.labelColor
import app.ui.numberColor
import app.ui.panelColor
import app.ui.sheetPadding
import app.ui.*

@Composable
internal fun StrategyBuilderContent(
    d: Float,
    picker: MutableState<Boolean>,
    nodes: SnapshotStateList<GNode>,
    pan: MutableState<Offset>,
    sel: MutableState<Int?>,
    onClose: () -> Unit,
    onSave: (String, List<GNode>, (String) -> Unit) -> Unit,
    onRun: (String, List<GNode>, (String) -> Unit) -> Unit,
    name: MutableState<String>,
    msg: MutableState<String>,
    from: MutableState<Pair<Int, Int>?>,
    help: MutableState<Boolean>,
    undo: MessageBannerState,
    cat: MutableState<String?>,
    nextId: () -> Int,
    idx: (Int) -> Int,
    reaches: (Int, Int) -> Boolean,
) {
    if (picker.value) {
        // The picker hands back a pta value and extra params. These are merged after the fixed
        // "pta" and "line" entries, so a picker param with the same key replaces them.
        LibraryPicker({ picker.value = false }) { pta, params ->
            val id = nextId()
            // New blocks land near the visible top-left corner, staggered so they don't stack.
            val x = -pan.value.x / d + 40f + id % 4 * 20f
            // Worked example with pan = (-200, -100), d = 2 and id = 6: x = 100 + 40 + (6 % 4) *
            // 20 = 180, and y = 50 + 60 + (6 % 5) * 20 = 130.
            val y = -pan.value.y / d + 60f + id % 5 * 20f
            // A library block always has type "lib" and starts with no wires.
            nodes.add(GNode(id, "lib", x, y, linkedMapOf("pta" to pta, "line" to "0") + params, emptyMap()))
            // Selecting the new block right away makes the selection bar show its title and Delete
            // button.
            sel.value = id
            picker.value = false
        }
    }
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) {
        // Save and Run receive the current name and a copy of the nodes made with toList. Each
        // also gets a callback that writes its reply into msg, which shows it in the status line.
        TopBar(title = "Block builder", onBack = onClose, actions = {
            TextButton(onClick = { onSave(name.value, nodes.toList()) { msg.value = it } }) { Text("Save") }
            TextButton(onClick = { onRun(name.value, nodes.toList()) { msg.value = it } }) { Text("Run") }
        })
        // Typed or pasted text is cut to 40 characters before it is stored.
        TextInput(
            name.value,
            { name.value = it.take(40) },
            Modifier.fillMaxWidth().padding(horizontal = Spacing.md),
            "Strategy name",
        )
        ScrollRow(Modifier.padding(horizontal = Spacing.md)) {
            // New clears the nodes, name, selection, pending wire and message. It leaves pan, help
            // and the open category as they are, and unlike Delete it offers no undo.
            TextButton(onClick = {
                nodes.clear()
                name.value = ""
                sel.value = null
                from.value = null
                msg.value = ""
            }) { Text("New") }
        }
        // The status line is shown only while msg holds non-blank text, so setting msg to "" hides
        // it with the exit animation.
        AnimatedVisibility(
            visible = msg.value.isNotBlank(),
            enter = expandVertically(Motion.sizeSpec()) + fadeIn(Motion.fadeSpec(200)),
            exit = shrinkVertically(Motion.sizeSpec()) + fadeOut(Motion.fadeSpec(120)),
        ) {
            Text(
                msg.value,
                Modifier.padding(horizontal = Spacing.md, vertical = Spacing.xs),
                color = AppTheme.tokens.accent,
                style = AppTheme.tokens.type.caption,
            )
        }
        AnimatedVisibility(
            visible = help.value,
            enter = expandVertically(Motion.sizeSpec()) + fadeIn(Motion.fadeSpec(200)),
            exit = shrinkVertically(Motion.sizeSpec()) + fadeOut(Motion.fadeSpec(120)),
        ) {
            // The hint row hides for good once "Got it" sets help to false.
            Row(Modifier.fillMaxWidth().padding(horizontal = Spacing.md), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Tap an output dot, then an input dot, to wire blocks.",
                    Modifier.weight(1f),
                    color = labelColor,
                    style = AppTheme.tokens.type.caption,
                )
                TextButton(onClick = { help.value = false }) { Text("Got it") }
            }
        }
        // clipToBounds keeps nodes that are panned or dragged outside the canvas from drawing over
        // the bars above and below it.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .clipToBounds()
                .background(AppTheme.tokens.background)
                .pointerInput(Unit) {
                    // The pointerInput key is Unit, so this detector is set up once. It reads pan
                    // through the state object on each drag.
                    detectDragGestures { change, dragAmount ->
                        change.consume()
                        // Pan is kept in screen pixels and is not divided by d, unlike node
                        // positions.
                        pan.value += dragAmount
                    }
                }
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // A tap on empty canvas cancels a pending wire and clears the selection.
                    from.value = null
                    sel.value = null
                }
        ) {
            // The Canvas is emitted before the node columns, so wires are drawn underneath the
            // blocks.
            Canvas(Modifier.fillMaxSize()) {
                // Screen position of the input dot in the given row of a node.
                fun inPos(node: GNode, row: Int): Offset = Offset(
                    pan.value.x + (node.x + 8f) * d,
                    pan.value.y + (node.y + HEAD + ROW * row + ROW / 2) * d,
                )

                // Screen position of the output dot in the given row of a node.
                fun outPos(node: GNode, row: Int): Offset = Offset(
                    pan.value.x + (node.x + NODE_W - 8f) * d,
                    pan.value.y + (node.y + HEAD + ROW * row + ROW / 2) * d,
                )

                // Each entry in a node's inputs becomes one wire. The curve runs from the source's
                // output dot in the stored row to this node's input dot in the row where that
                // input name sits.
                for (node in nodes) {
                    val def = def(node.type)
                    for ((key, value) in node.inputs) {
                        // Delete removes only the deleted node and leaves other nodes' inputs
                        // untouched, so an entry can point at a missing source. Such entries are
                        // skipped without drawing anything.
                        val src = nodes.firstOrNull { it.id == value.first } ?: continue
                        // An input name that this node's definition does not list is skipped as
                        // well.
                        val i = def.ins.indexOfFirst { it.name == key }
                        if (i >= 0) {
                            val a = outPos(src, value.second)
                            val b = inPos(node, i)
                            val bool = def.ins[i].bool
                            val path = Path()
                            path.moveTo(a.x, a.y)
                            // The horizontal handle length is at least 40 canvas units. For
                            // example, with d = 2, a.x = 100 and b.x = 300 the bend is max(80,
                            // 100) = 100. With b.x = 120 it is max(80, 10) = 80, so short or
                            // backward wires still curve outward.
                            val bend = max(40f * d, abs(b.x - a.x) / 2)
                            path.cubicTo(a.x + bend, a.y, b.x - bend, b.y, b.x, b.y)
                            // Wires into yes/no inputs use the logic color, and wires into number
                            // inputs use the wire color.
                            drawPath(
                                path,
                                if (bool) AppTheme.tokens.logic else AppTheme.tokens.wire,
                                style = Stroke(width = d * 2.5f),
                            )
                        }
                    }
                }
            }
            // Each node is drawn as a fixed-width column. Its offset is computed from the current
            // pan and node position, then rounded to whole pixels.
            for (node in nodes) {
                val def = def(node.type)
                val selected = sel.value == node.id
                Column(
                    Modifier
                        .offset {
                            // Example: with pan.x = 10, node.x = 50.3 and d = 2, the column sits
                            // at x = round(110.6) = 111.
                            IntOffset(
                                (pan.value.x + node.x * d).roundToInt(),
                                (pan.value.y + node.y * d).roundToInt(),
                            )
                        }
                        .width(NODE_W.dp)
                        .clip(AppShapes.md)
                        .background(AppTheme.tokens.surface)
                        .border(
                            if (selected) Borders.thick else Borders.thin,
                            if (selected) AppTheme.tokens.accent else AppTheme.tokens.outline,
                            AppShapes.md,
                        )
                ) {
                    // The header tint comes from the definition's category. "Compare" and "Logic"
                    // share the same tint, and any other category falls back to the number color.
                    val headerColor = when (def.cat) {
                        "Compare" -> lerp(panelColor, AppTheme.tokens.logic, 0.2f)
                        "Math" -> lerp(AppTheme.tokens.background, AppTheme.tokens.info, 0.2f)
                        "Logic" -> lerp(panelColor, AppTheme.tokens.logic, 0.2f)
                        "Actions" -> lerp(AppTheme.tokens.background, AppTheme.tokens.accent, 0.3f)
                        else -> lerp(panelColor, numberColor, 0.2f)
                    }
                    // Dragging the header moves the node, and tapping the header toggles whether
                    // it is selected.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(HEAD.dp)
                            .background(headerColor)
                            .pointerInput(node.id) {
                                // The node's index is looked up again on every drag event because
                                // the list can change between events. The node is replaced with a
                                // copy so that the state list records the change.
                                detectDragGestures { change, dragAmount ->
                                    change.consume()
                                    val i = nodes.indexOfFirst { it.id == node.id }
                                    if (i >= 0) {
                                        val current = nodes[i]
                                        // The screen drag is divided by d to get canvas units. For
                                        // example, a 30 px drag at d = 2 moves the node 15 units.
                                        nodes[i] = current.with(current.x + dragAmount.x / d, current.y + dragAmount.y / d)
                                    }
                                }
                            }
                            .clickable { sel.value = if (sel.value == node.id) null else node.id },
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // A library block shows its pta parameter as its title, or "?" when that
                        // parameter is absent. Other blocks show the definition's title.
                        Text(
                            if (node.type == "lib") "Lib: " + (node.params["pta"] ?: "?") else def.title,
                            Modifier.padding(horizontal = Spacing.sm),
                            maxLines = 1,
                            style = AppTheme.tokens.type.title,
                        )
                    }
                    // Row i pairs input i with output i, matching the row index that inPos and
                    // outPos use. getOrNull lets the inputs and outputs have different lengths, so
                    // one side of a row can be empty.
                    for (i in 0 until rowsOf(def)) {
                        Row(Modifier.fillMaxWidth().height(ROW.dp), verticalAlignment = Alignment.CenterVertically) {
                            val port = def.ins.getOrNull(i)
                            val outPort = def.outs.getOrNull(i)
                            if (port != null) {
                                // An input counts as connected whenever its name is in inputs,
                                // even if the source node has since been deleted.
                                val connected = node.inputs.containsKey(port.name)
                                Box(
                                    Modifier
                                        .size(Touch.target)
                                        .semantics {
                                            contentDescription = port.name + " input, " + (if (connected) "connected" else "empty")
                                        }
                                        .clickable(role = Role.Button) {
                                            // With a wire pending, a tap tries to finish it here.
                                            // With nothing pending, a tap on a connected input
                                            // removes its wire. A tap on an empty input with
                                            // nothing pending does nothing.
                                            val pending = from.value
                                            if (pending != null) {
                                                val src = nodes.firstOrNull { it.id == pending.first }
                                                // If the picked source was deleted after it was
                                                // picked, the pending wire is simply dropped.
                                                if (src == null) {
                                                    from.value = null
                                                    return@clickable
                                                }
                                                // A wire must join ports of the same kind and must not close a loop.
                                                if (def(src.type).outs[pending.second].bool != port.bool) {
                                                    // The wording depends on which kind this input
                                                    // expects. A yes/no input asks for a comparison in
                                                    // front of it.
                                                    msg.value = if (port.bool) "That input wants a yes/no. Put a comparison before it."
                                                    else "That input wants a number, not a yes/no."
                                                } else if (pending.first != node.id && !reaches(pending.first, node.id)) {
                                                    // A wire from a node to itself is refused, and so is
                                                    // any case where reaches returns true for the source
                                                    // id and this node's id. Either case gets the loop
                                                    // message.
                                                    val at = idx(node.id)
                                                    // Adding to the map replaces any wire already on
                                                    // this input, so each input holds at most one
                                                    // source.
                                                    nodes[at] = nodes[at].with(inputs = node.inputs + (port.name to pending))
                                                    msg.value = ""
                                                } else {
                                                    msg.value = "That would make a loop."
                                                }
                                                // The pending wire is cleared in every branch,
                                                // including a refusal, so the user has to pick an
                                                // output again.
                                                from.value = null
                                            } else if (connected) {
                                                // Removing the entry disconnects the wire, and it
                                                // disappears from the canvas on the next draw.
                                                val at = idx(node.id)
                                                nodes[at] = nodes[at].with(inputs = node.inputs - port.name)
                                                msg.value = ""
                                            }
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // A connected dot takes the color of its port kind, and an
                                    // empty dot is shown as idle.
                                    Box(
                                        Modifier
                                            .size(12.dp)
                                            .clip(CircleShape)
                                            .background(
                                                if (connected) {
                                                    if (port.bool) AppTheme.tokens.logic else numberColor
                                                } else {
                                                    AppTheme.tokens.idle
                                                }
                                            )
                                    )
                                }
                                // A trailing "?" marks an optional input.
                                Text(
                                    port.name + (if (port.optional) "?" else ""),
                                    color = labelColor,
                                    maxLines = 1,
                                    style = AppTheme.tokens.type.caption,
                                )
                            }
                            // The weighted spacer pushes the output label and dot to the right
                            // edge, next to where outPos draws wires from.
                            Spacer(Modifier.weight(1f))
                            if (outPort != null) {
                                Text(outPort.name, color = labelColor, maxLines = 1, style = AppTheme.tokens.type.caption)
                                // The pending wire is identified by the node id and row, so only
                                // one output in the whole graph can appear picked.
                                val picked = from.value == (node.id to i)
                                Box(
                                    Modifier
                                        .size(Touch.target)
                                        .semantics {
                                            contentDescription = outPort.name + " output, " +
                                                (if (picked) "selected, tap an input to wire it" else "tap to start a wire")
                                        }
                                        .clickable(role = Role.Button) {
                                            // Tapping the picked output again cancels the wire.
                                            // Tapping a different output moves the pending start
                                            // to that output.
                                            from.value = if (picked) null else node.id to i
                                            msg.value = ""
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The picked dot grows from 12 dp to 16 dp and switches to the
                                    // accent color.
                                    Box(
                                        Modifier
                                            .size((if (picked) 16 else 12).dp)
                                            .clip(CircleShape)
                                            .background(
                                                if (picked) AppTheme.tokens.accent
                                                else if (outPort.bool) AppTheme.tokens.logic
                                                else numberColor
                                            )
                                    )
                                }
                            }
                        }
                    }
                    // A library block lists all of its params except pta, which is already in the
                    // header, on up to two lines. Other blocks list each defined param, using the
                    // default when the node has no value for it.
                    if (node.type == "lib") {
                        Text(
                            node.params.filterKeys { it != "pta" }.entries.joinToString("  ") { it.key + " " + it.value },
                            Modifier.padding(horizontal = Spacing.sm, vertical = Spacing.xs),
                            color = labelColor,
                            maxLines = 2,
                            style = AppTheme.tokens.type.caption.merge(Kit.tabular),
                        )
                    } else if (def.params.isNotEmpty()) {
                        Text(
                            def.params.joinToString("  ") { it.label + " " + (node.params[it.key] ?: it.default) },
                            Modifier.padding(horizontal = Spacing.sm, vertical = Spacing.xs),
                            color = labelColor,
                            maxLines = 1,
                            style = AppTheme.tokens.type.caption.merge(Kit.tabular),
                        )
                    }
                }
            }
        }
        // The selected node is looked up again on each composition. If the selected id no longer
        // exists, the bar hides.
        val selectedNode = sel.value?.let { id -> nodes.firstOrNull { it.id == id } }
        AnimatedVisibility(
            visible = selectedNode != null,
            enter = expandVertically(Motion.sizeSpec()) + fadeIn(Motion.enterSpec()),
            exit = shrinkVertically(Motion.sizeSpec()) + fadeOut(Motion.exitSpec()),
        ) {
            // The bar's content keeps composing while its exit animation runs, and by then
            // selectedNode can already be null. This check makes it draw nothing in that case.
            if (selectedNode != null) {
                Row(Modifier.fillMaxWidth().padding(horizontal = Spacing.md), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        def(selectedNode.type).title,
                        Modifier.weight(1f),
                        maxLines = 1,
                        style = AppTheme.tokens.type.title,
                    )
                    // The whole list is copied before removal, and undo replaces the current list
                    // with that copy. Wires that pointed at the deleted block come back with it,
                    // but any edit made between the delete and the undo is lost.
                    TextButton(onClick = {
                        val before = nodes.toList()
                        undo.showMessage("Deleted a block") { nodes.clear(); nodes.addAll(before) }
                        nodes.removeAll { it.id == selectedNode.id }
                        from.value = null
                        sel.value = null
                    }) { Text("Delete") }
                }
            }
        }
        // The bottom panel holds the undo banner, the category row and the row of blocks for the
        // open category.
        Column(
            Modifier
                .fillMaxWidth()
                .background(panelColor)
                .padding(horizontal = Spacing.md)
                .sheetPadding()
        ) {
            // The undo banner sits at the top of the panel, where the Delete message and its undo
            // action appear.
            undo.Banner()
            ScrollRow {
                // Categories appear in order of first appearance in DEFS; "Library" (the lib block)
                // opens the library picker.
                for (category in DEFS.map { it.cat }.distinct()) {
                    // Tapping a category toggles it open or closed. "Library" also opens the
                    // picker each time it is tapped, even when the tap closes the category.
                    TextButton(onClick = {
                        if (category == "Library") picker.value = true
                        cat.value = if (cat.value == category) null else category
                    }) { Text(category) }
                }
            }
            // The block row stays hidden for "Library", because that category adds blocks through
            // the picker instead.
            AnimatedVisibility(
                visible = cat.value != null && cat.value != "Library",
                enter = expandVertically(Motion.sizeSpec()) + fadeIn(Motion.enterSpec()),
                exit = shrinkVertically(Motion.sizeSpec()) + fadeOut(Motion.exitSpec()),
            ) {
                ScrollRow {
                    // Each button adds a block of that type, placed with the same staggered rule
                    // as the picker. Its params start at their defaults and it has no wires. The
                    // category stays open so that several blocks can be added in a row.
                    for (block in DEFS.filter { it.cat == cat.value }) {
                        TextButton(onClick = {
                            val id = nextId()
                            val x = -pan.value.x / d + 40f + id % 4 * 20f
                            val y = -pan.value.y / d + 60f + id % 5 * 20f
                            nodes.add(GNode(id, block.type, x, y, block.params.associate { it.key to it.default }, emptyMap()))
                            sel.value = id
                        }) { Text(block.title) }
                    }
                }
            }
        }
    }
}
