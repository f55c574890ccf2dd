/*
 * The Markets "plot" route: dashboards of panels over data sources. PlotHome holds the state
 * (dashboards, sources, selection and the open sheets), PlotHome2 draws the toolbar and the
 * panels, and each PlotPanelCard loads its panel through PlotEngine and draws it with the
 * renderers of PlotVizA (series) and PlotVizB (stats, gauges, bars, ranking bands).
 */
package `fun`.harshit.keelmoney.markets.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.ActionParams
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.AppTheme.Banner
import app.ui.ButtonVariant
import app.ui.AppTheme.Chip
import app.ui.AppTheme.ChipFlowRow
import app.ui.ComposeHelpers
import app.ui.AppTheme.ConfirmationDialog
import app.ui.AppTheme.ExpandableDropdown
import app.ui.KeyedHandlers
import app.ui.MessageBannerState
import app.ui.PanelContent
import app.ui.AppTheme.ScreenSizeSection
import app.ui.SheetDetent
import app.ui.Spacing
import app.ui.DecimalKeyboard
import app.ui.SwitchRow
import app.ui.TextLabel
import app.ui.AppTheme.ThemedContainer
import app.ui.actionButton
import app.ui.menuContainerColor
import app.ui.menuShape
import app.ui.AppTheme.pressable
import app.ui.windowSize
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.MarketsStore
import `fun`.harshit.keelmoney.markets.data.PDash
import `fun`.harshit.keelmoney.markets.data.PData
import `fun`.harshit.keelmoney.markets.data.PDisc
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PErr
import `fun`.harshit.keelmoney.markets.data.PLog
import `fun`.harshit.keelmoney.markets.data.PLogs
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PSeries
import `fun`.harshit.keelmoney.markets.data.PTable
import `fun`.harshit.keelmoney.markets.data.PText
import `fun`.harshit.keelmoney.markets.data.PlotEngine
import `fun`.harshit.keelmoney.markets.data.PlotRange
import `fun`.harshit.keelmoney.markets.data.PlotStore
import `fun`.harshit.keelmoney.markets.data.PlotStreams
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The plot route as items of the Markets page's list. */
fun LazyListScope.plotItems() {
    // The whole route is a single list item, so PlotHome and every state it remembers are created
    // when this item is composed.
    item { PlotHome() }
}

/** The dashboards screen: the selected dashboard, its toolbar and panels, and the sheets. */
@Composable
fun PlotHome() {
    val ctx = LocalContext.current
    val snack = PanelContent.panelLocal.current
    val store = MarketsEnv.store
    // This scope belongs to this composition, so work launched through it, such as the async
    // source calls inside SourcesSheetContent, is cancelled when PlotHome leaves composition.
    val scope = rememberCoroutineScope()
    // The bundled Server and Funding dashboards and their sources are added once, on first open.
    val dashes = remember {
        // The migrations run inside remember, before dashboards() is read, so the starting state
        // already holds whatever they wrote. They run again whenever PlotHome is composed afresh
        // and its remembered value is gone.
        PlotStore.migrate()
        PlotStore.migrate2()
        PlotStore.migrate3()
        PlotStore.migrate4()
        // This is a snapshot of the store. Later changes go through plotHomeSaveDashes, or are
        // re-read from PlotStore after an import, so the state and the store stay in step.
        mutableStateOf(PlotStore.dashboards())
    }
    val sources = remember { mutableStateOf(PlotStore.sources()) }
    val selId = remember { mutableStateOf(PlotStore.selected()) }
    // Only the exact stored value "off" turns auto refresh off. A missing key (null) or any other
    // value counts as on.
    val auto = remember { mutableStateOf(store.kvGet("plot_auto") != "off") }
    val showSources = remember { mutableStateOf(false) }
    val showJson = remember { mutableStateOf(false) }
    val showDash = remember { mutableStateOf(false) }
    val customRange = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<PPanel?>(null) }
    // PlotPanelCard uses this counter as a remember key for its fold flag. Increasing it makes
    // every card drop its local flag and read the store again.
    val foldEpoch = remember { mutableIntStateOf(0) }
    // If the selected id matches no dashboard, the first one is shown. This needs at least one
    // dashboard, because first() throws on an empty list.
    val dash = dashes.value.firstOrNull { it.id == selId.value } ?: dashes.value.first()
    // A dashboard without its own range follows the last range picked anywhere.
    val rangeKey = dash.range.ifBlank { store.kvGet("plot_range") ?: "24h" }
    // The range is in milliseconds. 86_400_000 ms is 24 hours, and it is used when rangeKey does
    // not parse.
    val range = PlotRange.parse(rangeKey) ?: 86_400_000L

    // The phone source's readings are sampled while this screen is open.
    LaunchedEffect(Unit) {
        // The loop ends only when this effect is cancelled, which happens when PlotHome leaves
        // composition. delay is where that cancellation takes effect. runCatching swallows
        // sampling failures so the loop keeps going. Each round samples first and then waits, so
        // the gap between samples is 5 s plus the sampling time.
        while (true) {
            withContext(Dispatchers.IO) { runCatching { PlotStreams.samplePhone() } }
            delay(5_000L)
        }
    }

    // The MutableStates are passed themselves, not their values, so the toolbar and panel
    // callbacks write straight back into this screen's state. A window width of 600dp or more
    // turns on the grid layout.
    PlotHome2(dash, rangeKey, selId, store, showSources, showJson, ctx, snack, dashes, auto, sources,
        customRange, editing, showDash, foldEpoch, range, windowSize().widthDp >= 600)

    if (customRange.value) {
        // This remember sits inside the if block, so it is discarded when the sheet closes. Each
        // time the sheet opens, the field starts with the current range if that range is a typed
        // one, and blank if it is a preset.
        val txt = remember { mutableStateOf(if (rangeKey in PlotRange.PRESETS) "" else rangeKey) }
        // ok is recomputed on every recomposition from the current text, so the error flag and the
        // Apply check always follow what is typed.
        val ok = PlotRange.parse(txt.value) != null
        PlotSheet("Time range", "Apply", { customRange.value = false }, {
            // A range PlotRange cannot parse is refused; the sheet stays open.
            if (ok) {
                // The trimmed text is saved on the dashboard and also as plot_range, so other
                // dashboards without their own range follow it too.
                plotHomeUpdate(dashes, dash.copy(range = txt.value.trim()))
                store.kvPut("plot_range", txt.value.trim())
                customRange.value = false
            }
        }) { PlotHome5(ok, txt) }
    }
    if (showDash.value) {
        // This is keyed on the dashboard id, so the name field resets when a different dashboard
        // is selected.
        val name = remember(dash.id) { mutableStateOf(dash.title) }
        PlotSheet("Edit dashboard", "Save", { showDash.value = false }, {
            // A blank name keeps the old title, so clearing the field and pressing Save changes
            // nothing.
            plotHomeUpdate(dashes, dash.copy(title = name.value.ifBlank { dash.title }))
            showDash.value = false
        }, DashboardEditContent(dash, selId, snack, name, dashes, showDash))
    }
    if (showSources.value) {
        // These three states live inside the if block, so every opening of the sources sheet
        // starts with no source being added, no preview and an empty undo banner.
        val adding = remember { mutableStateOf<PDs?>(null) }
        val preview = remember { mutableStateOf<String?>(null) }
        val undo = remember { MessageBannerState() }
        ScreenSizeSection({ showSources.value = false }, detents = setOf(SheetDetent.Large)) {
            Column(Modifier.padding(horizontal = Spacing.large).padding(bottom = Spacing.large)) {
                // The first argument picks the sheet's page: 1 while a source is being added, 0
                // otherwise. The list callback updates the state and saves to PlotStore in one
                // step.
                SourcesSheetContent(if (adding.value == null) 0 else 1, undo, sources.value, scope,
                    { list -> sources.value = list; PlotStore.saveSources(list) }, preview, adding,
                ) { showSources.value = false }
            }
        }
        // The preview dialog is drawn over the sheet while preview holds text. Dismissing it sets
        // preview back to null.
        preview.value?.let { PreviewDialog(it) { preview.value = null } }
    }
    if (showJson.value) {
        // After addDashboard, both dashboards and sources are read again from PlotStore, because
        // an import can bring sources along with the dashboard. The imported dashboard is then
        // selected.
        JsonSheet(dash, sources.value, { d ->
            PlotStore.addDashboard(d)
            dashes.value = PlotStore.dashboards()
            sources.value = PlotStore.sources()
            selId.value = d.id
            showJson.value = false
        }) { showJson.value = false }
    }
    editing.value?.let { start ->
        val isNew = dash.panels.none { it.id == start.id }
        PanelEditor(start, isNew, sources.value, { editing.value = null }) { p ->
            // An edited panel keeps its place; a new one goes last.
            plotHomeUpdate(dashes, dash.copy(panels = if (isNew) dash.panels + p
                else dash.panels.map { if (it.id == p.id) p else it }))
            // Setting editing to null closes the editor, because the let block above then stops
            // composing it.
            editing.value = null
        }
    }
}

/** A small sheet: a title, [content], and Cancel / [confirm] buttons. */
@Composable
private fun PlotSheet(title: String, confirm: String, onDismiss: () -> Unit, onConfirm: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The confirm button only calls onConfirm and does not close the sheet itself. Each caller
    // hides its sheet by clearing its own flag, which lets the custom range sheet stay open when
    // the text does not parse.
    ScreenSizeSection(onDismiss, detents = setOf(SheetDetent.Large)) {
        Column(Modifier.padding(horizontal = Spacing.large).padding(bottom = Spacing.large),
            verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
            Text(title, style = AppTheme.current().typography.title)
            content()
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.small, Alignment.End)) {
                actionButton("Cancel", onDismiss, variant = ButtonVariant.Ghost)
                actionButton(confirm, onConfirm)
            }
        }
    }
}

/** The toolbar and the panels of one dashboard, with the toolbar's actions. */
@Composable
internal fun PlotHome2(
    dash: PDash,
    rangeKey: String,
    selId: MutableState<String>,
    store: MarketsStore,
    showSources: MutableState<Boolean>,
    showJson: MutableState<Boolean>,
    ctx: Context,
    snack: KeyedHandlers,
    dashes: MutableState<List<PDash>>,
    auto: MutableState<Boolean>,
    sources: MutableState<List<PDs>>,
    customRange: MutableState<Boolean>,
    editing: MutableState<PPanel?>,
    showDash: MutableState<Boolean>,
    foldEpoch: MutableIntState,
    range: Long,
    wide: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
        // The source count is passed only for the "Data sources (n)" menu label.
        PlotToolbar(dashes.value, dash.id, rangeKey, auto.value, sources.value.size,
            onSelectDash = { id ->
                // The local selection is updated before PlotStore records it.
                selId.value = id
                PlotStore.select(id)
            },
            onNewDash = {
                // Numbered by the count plus one, not checked against the existing titles.
                val newDash = PDash(PlotStore.newId(), "Dashboard " + (dashes.value.size + 1), emptyList())
                plotHomeSaveDashes(dashes, dashes.value + newDash)
                selId.value = newDash.id
                PlotStore.select(newDash.id)
            },
            onRange = { newRange ->
                // Applied to this dashboard and also stored as plot_range.
                plotHomeUpdate(dashes, dash.copy(range = newRange))
                store.kvPut("plot_range", newRange)
            },
            onCustomRange = { customRange.value = true },
            onAuto = { on ->
                auto.value = on
                store.kvPut("plot_auto", if (on) "on" else "off")
            },
            onNewPanel = {
                // Only placed in the editor; it is saved from there.
                editing.value = PPanel(PlotStore.newId(), "New panel", "timeseries", sources.value.firstOrNull()?.id ?: "")
            },
            onEditDash = { showDash.value = true },
            onSources = { showSources.value = true },
            onJson = { showJson.value = true },
            onCopyJson = {
                copy(ctx, snack, PlotStore.export(dash, sources.value), "Dashboard \"" + dash.title + "\" copied as JSON")
            },
            onFoldAll = { folded ->
                for (panel in dash.panels) {
                    // The key format "plot_fold_<dashboard>_<panel>" must match foldKey in
                    // PlotPanelCard, which reads "1" as folded. Any other value reads as unfolded.
                    store.kvPut("plot_fold_" + dash.id + "_" + panel.id, if (folded) "1" else "0")
                }
                // Bumped after the writes, so the cards re-read their flags.
                foldEpoch.intValue++
            },
        )
        if (dash.panels.isEmpty()) {
            // With no panels, the empty-state content is shown, and the loops below draw nothing.
            Column(Modifier.fillMaxWidth(), content = EmptyDashboardContent(showJson, sources, editing))
        }
        // renderP draws a panel card given its index in dash.panels.
        val renderP = DashboardPanelRenderer(dash, range, snack, sources, foldEpoch, auto, editing, dashes)
        // withIndex keeps each panel's original position, so a panel grouped into a run is still
        // drawn, moved and deleted by its real index.
        val ordered = dash.panels.withIndex().toList()
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
            if (wide) {
                // On wide screens consecutive panels of size 1 share a row: sizes [1,1,2,1] give a
                // row of two, the size-2 panel alone, then a row of one.
                var index = 0
                while (index < ordered.size) {
                    if (ordered[index].value.size == 1) {
                        // takeWhile stops at the first panel whose size is not 1, so a run never
                        // crosses a larger panel. Panels of size 2 or 3 each get a full-width line
                        // of their own.
                        val row = ordered.drop(index).takeWhile { it.value.size == 1 }
                        PlotRowGrid(row.size, RunPanelRenderer(renderP, row))
                        index += row.size
                    } else {
                        renderP(ordered[index].index)
                        index++
                    }
                }
            } else {
                // On narrow screens every panel gets its own full-width line, in stored order.
                for (item in ordered) renderP(item.index)
            }
        }
    }
}

/** Up to three cells of at least 300dp per line, as many lines as needed. */
@Composable
private fun PlotRowGrid(count: Int, cell: @Composable (Int) -> Unit) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The column count is the width divided by 300, rounded down and clamped to 1..3. For
        // example, 700dp gives 2, 1000dp gives 3 (from 3.33), and 250dp gives 0, which becomes 1.
        val cols = (maxWidth.value / 300f).toInt().coerceIn(1, 3)
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
            // Each Row starts at a multiple of cols. With count 5 and cols 2, rows start at 0, 2
            // and 4, and the last row holds cell 4 and one empty slot.
            for (start in 0 until count step cols) {
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                    for (i in start until start + cols) {
                        // Empty slots are still weighted Boxes, so the cells of a short last row
                        // keep the same width as the full rows above it.
                        Box(Modifier.weight(1f)) { if (i < count) cell(i) }
                    }
                }
            }
        }
    }
}

/** Dashboard picker, range chips, auto refresh, "Add panel" and the dashboard menu. */
@Composable
internal fun PlotToolbar(
    dashes: List<PDash>,
    dashId: String,
    rangeKey: String,
    auto: Boolean,
    sourceCount: Int,
    onSelectDash: (String) -> Unit,
    onNewDash: () -> Unit,
    onRange: (String) -> Unit,
    onCustomRange: () -> Unit,
    onAuto: (Boolean) -> Unit,
    onNewPanel: () -> Unit,
    onEditDash: () -> Unit,
    onSources: () -> Unit,
    onJson: () -> Unit,
    onCopyJson: () -> Unit,
    onFoldAll: (Boolean) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.small)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The dropdown's values are dashboard ids. labelFormatter shows each id's title and
            // falls back to the raw id if no dashboard has it.
            ExpandableDropdown("Dashboard", dashId, dashes.map { it.id }, onSelectDash, Modifier.weight(1f),
                labelFormatter = { id -> dashes.firstOrNull { it.id == id }?.title ?: id })
            PlotMenu(listOf(
                ActionParams("New dashboard", onNewDash),
                ActionParams("Edit dashboard", onEditDash),
                ActionParams("Data sources ($sourceCount)", onSources),
                ActionParams("Import dashboard JSON", onJson),
                ActionParams("Copy dashboard JSON", onCopyJson),
                ActionParams("Fold all panels", { onFoldAll(true) }),
                ActionParams("Unfold all panels", { onFoldAll(false) }),
            ), "Dashboard menu")
        }
        ThemedContainer(Modifier.fillMaxWidth()) {
            // A preset chip is selected only when rangeKey equals it exactly.
            for (r in PlotRange.PRESETS) Chip(r, rangeKey == r, { onRange(r) })
            // A typed range shows on the custom chip.
            val custom = rangeKey !in PlotRange.PRESETS
            // Whenever rangeKey is not a preset, this chip is selected and shows the typed range
            // as its label. Tapping it always opens the custom range sheet, even if it is already
            // selected.
            Chip(if (custom) rangeKey else "Custom…", custom, onCustomRange)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            SwitchRow("Auto refresh", auto, onAuto, Modifier.weight(1f))
            actionButton("Add panel", onNewPanel, variant = ButtonVariant.Tonal)
        }
    }
}

/** The typed range of the custom range dialog, flagged when it is not blank and not a range. */
@Composable
internal fun PlotHome5(ok: Boolean, txt: MutableState<String>) {
    // Input is cut to 8 characters, so longer text that is typed or pasted is truncated. The error
    // shows only for non-blank text that does not parse, so an empty field is not flagged.
    AppTheme.DsTextField(txt.value, { value -> txt.value = value.take(8) }, Modifier.fillMaxWidth(),
        "For example 36h, 45d, 2w, 3mo, 2y", singleLine = true, isError = txt.value.isNotBlank() && !ok,
        supportingText = "Panels can still set their own range in the panel editor. Up to 10 years.")
}

/** Saves the dashboards and holds them as the screen's state. */
internal fun plotHomeSaveDashes(dashes: MutableState<List<PDash>>, list: List<PDash>) {
    // The state is set before the store is written. Every dashboard change in this screen goes
    // through here.
    dashes.value = list
    PlotStore.saveDashboards(list)
}

/** Replaces the dashboard with the same id. */
internal fun plotHomeUpdate(dashes: MutableState<List<PDash>>, d: PDash) {
    // map keeps the order of the list. If no dashboard has the id, the list is saved unchanged.
    plotHomeSaveDashes(dashes, dashes.value.map { if (it.id == d.id) d else it })
}

/** Swaps panel [i] with its neighbour [by] places away. */
internal fun plotHomeMove(dash: PDash, dashes: MutableState<List<PDash>>, i: Int, by: Int) {
    // With i = 0 and by = -1, j is -1 and the method returns without saving anything.
    val j = i + by
    if (j !in dash.panels.indices) return
    val panels = dash.panels.toMutableList()
    // The swap works like this: panels[j] is read first, then the also block writes the old
    // panels[i] into j, and finally the value read from j is assigned to i.
    panels[i] = panels[j].also { panels[j] = panels[i] }
    plotHomeUpdate(dashes, dash.copy(panels = panels))
}

/** Undo of a panel delete: puts [panel] back at [i] of the dashboard as it is now. */
internal fun plotHomeRestorePanel(dashes: MutableState<List<PDash>>, dashId: String, i: Int, panel: PPanel) {
    // The panel is restored into the dashboard as it is now, not as it was when the panel was
    // deleted, so changes made in between survive. Nothing happens if the dashboard is gone.
    val d = dashes.value.firstOrNull { it.id == dashId } ?: return
    // If the panel is already there, for example when undo runs twice, it is not added a second
    // time.
    if (d.panels.any { it.id == panel.id }) return
    val panels = d.panels.toMutableList()
    // The index is clamped. Restoring at 5 into 3 panels appends the panel at index 3.
    panels.add(i.coerceIn(0, panels.size), panel)
    plotHomeUpdate(dashes, d.copy(panels = panels))
}

/** Puts [text] on the clipboard and says so with [toast]. */
internal fun copy(ctx: Context, snack: KeyedHandlers, text: String, toast: String) {
    // The clip is plain text labelled "plot". The safe call skips the copy when no clipboard
    // service is returned, and the message is registered either way.
    ctx.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("plot", text))
    snack.registerNamedHandler(toast, null, null)
}

/** A menu button whose entries run their actions; destructive ones in the danger colour. */
@Composable
internal fun PlotMenu(actions: List<ActionParams>, options: String) {
    // Each menu keeps its own open flag, so opening one panel's menu leaves the others closed.
    var open by remember { mutableStateOf(false) }
    Box {
        // If AppIcons has no "More" icon, the Material MoreVert icon is used.
        Banner({ open = true }, options, icon = AppIcons.getIcon("More") ?: Icons.Rounded.MoreVert)
        DropdownMenu(open, { open = false }, shape = menuShape(), containerColor = menuContainerColor()) {
            for (a in actions) {
                // A click closes the menu before running the action, so any sheet the action opens
                // appears with the menu already gone.
                DropdownMenuItem(text = {
                    Text(a.label, color = if (a.destructive) AppTheme.current().danger else AppTheme.current().textPrimary)
                }, onClick = {
                    open = false
                    a.onClick()
                })
            }
        }
    }
}

/** One panel: a header that folds it, its menu, and its data, reloaded while auto refresh is on. */
@Composable
internal fun PlotPanelCard(
    panel: PPanel,
    ds: PDs?,
    dashboardId: String,
    foldEpoch: Int,
    range: Long,
    auto: Boolean,
    first: Boolean,
    last: Boolean,
    onEdit: () -> Unit,
    onDuplicate: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onDelete: () -> Unit,
) {
    // This key must use the same format as the keys written by onFoldAll in PlotHome2.
    val foldKey = "plot_fold_" + dashboardId + "_" + panel.id
    // The remember keys include foldEpoch. After "Fold all" or "Unfold all", the local flag is
    // thrown away and read again from the store. A tap on the header updates both the local flag
    // and the store.
    var folded by remember(foldKey, foldEpoch) { mutableStateOf(MarketsEnv.kvGet(foldKey) == "1") }
    // The chevron animates between 0 and -90 degrees, so it points sideways when the panel is
    // folded.
    val chevron = animateFloatAsState(if (folded) -90f else 0f, label = "plotFold")
    // A panel's own range wins over the dashboard's.
    val rangeMs = PlotRange.parse(panel.range) ?: range
    // Because panel, ds and rangeMs are remember keys, changing any of them clears data to null,
    // and the card shows "Loading…" until the next load finishes.
    var data by remember(panel, ds, rangeMs) { mutableStateOf<PData?>(null) }
    // tick is a key of the effect below. "Refresh" bumps it, which restarts the effect and loads
    // at once, even with auto refresh off.
    var tick by remember { mutableIntStateOf(0) }
    // Any change of key cancels the running loop and starts a new one. Folding the panel or
    // turning auto off therefore stops polling, and unfolding loads again straight away.
    LaunchedEffect(panel, ds, rangeMs, auto, folded, tick) {
        // Embed panels load in their web view, so nothing is fetched for them. Folded panels and
        // panels without a source also skip loading, and any data they already have is kept.
        if (folded || ds == null || panel.type == "embed") return@LaunchedEffect
        while (true) {
            // With auto refresh off, the panel loads once. With it on, the next load starts
            // panel.refresh seconds after each load ends, so a refresh of 30 waits 30_000 ms
            // between the end of one load and the start of the next.
            data = loadPanel(panel, ds, rangeMs)
            if (!auto) break
            delay(panel.refresh * 1000L)
        }
    }
    // The body height in dp comes from the panel size: 3 gives 300, 2 gives 220, and any other
    // size, 1 included, gives 160.
    val height = when (panel.size) { 3 -> 300f; 2 -> 220f; else -> 160f }
    ComposeHelpers.StyledCard(Modifier.fillMaxWidth(), padding = Spacing.medium) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Row(
                    Modifier.weight(1f).pressable(onClick = {
                        folded = !folded
                        MarketsEnv.kvPut(foldKey, if (folded) "1" else "0")
                    }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PlotPanelCardChevron(chevron)
                    Text(panel.title, Modifier.padding(start = Spacing.extraSmall), AppTheme.current().text, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, style = AppTheme.current().typography.bodyEmphasis)
                }
                if (panel.range.isNotBlank()) TextLabel(panel.range)
                // listOfNotNull drops the null entries, so the first panel has no "Move up" and
                // the last has no "Move down".
                PlotMenu(listOfNotNull(
                    ActionParams("Refresh", { tick++ }),
                    ActionParams("Edit", onEdit),
                    ActionParams("Duplicate", onDuplicate),
                    if (first) null else ActionParams("Move up", onMoveUp),
                    if (last) null else ActionParams("Move down", onMoveDown),
                    ActionParams("Delete", onDelete, destructive = true),
                ), "Options for " + panel.title)
            }
            // While folded, the body is not composed at all, so an embed panel's web view is
            // removed too.
            if (!folded) {
                Box(Modifier.fillMaxWidth().padding(top = Spacing.small)) {
                    // data is a delegated var, so a local copy is needed for the smart cast in the
                    // else branch.
                    val d = data
                    when {
                        // Embed is checked before the source, so an embed panel shows its page
                        // even when it has no data source.
                        panel.type == "embed" -> EmbedPanel(panel.query, height)
                        ds == null -> PlotMsg("This panel has no data source. Edit it to pick one.")
                        d == null -> PlotMsg("Loading…")
                        else -> PanelBody(panel, d, height)
                    }
                }
            }
        }
    }
}

/** The panel's data, or the failure as a message. */
private suspend fun loadPanel(p: PPanel, ds: PDs, rangeMs: Long): PData = try {
    // Only text panels are moved to the IO dispatcher here. Every other type calls PlotEngine.run
    // on the caller's dispatcher.
    if (p.type == "text") withContext(Dispatchers.IO) { PlotEngine.textData(p, ds, rangeMs) }
    else PlotEngine.run(p, ds, rangeMs)
} catch (e: Exception) {
    // Cancellation is rethrown so that stopping the effect, through a fold, a key change or
    // leaving the screen, is not turned into a PErr message.
    if (e is CancellationException) throw e
    // When the exception has no message, its class's simple name is shown instead.
    PErr(e.message ?: e.javaClass.simpleName)
}

/** The fold chevron, turned by [chevron] degrees. */
@Composable
internal fun PlotPanelCardChevron(chevron: State<Float>) {
    // The rotation is read inside graphicsLayer, so the animation updates the drawing layer
    // without recomposing the Icon.
    Icon(Icons.Filled.KeyboardArrowDown, null, Modifier.graphicsLayer { rotationZ = chevron.value },
        tint = AppTheme.current().muted)
}

/** Draws loaded data the way the panel's type asks. */
@Composable
internal fun PanelBody(panel: PPanel, data: PData, height: Float) {
    // Order matters here. Errors, text and logs are drawn by their data class whatever the panel
    // type. Next, the bars, rank, stat and gauge types take any other data. Tables and series are
    // the fallbacks. Data that matches no branch draws nothing.
    when {
        data is PErr -> PlotMsg(data.msg)
        data is PText -> TextView(data.text)
        data is PLogs -> LogsView(data.lines)
        panel.type == "bars" -> vizBBars(data, panel, height)
        panel.type == "rank" -> vizBRange(data, panel)
        panel.type == "stat" -> vizBStats(data, panel)
        panel.type == "gauge" -> vizBGauge(data, panel, height)
        data is PTable -> TableView(data)
        data is PSeries -> vizAPanel(data, panel, height)
    }
}

@Composable
internal fun TextView(text: String) {
    Text(text, color = AppTheme.current().text, style = AppTheme.current().typography.body)
}

/** Header and rows, scrolling sideways when the columns are wide. */
@Composable
internal fun TableView(t: PTable) {
    Column(Modifier.horizontalScroll(rememberScrollState())) {
        // Every cell has a fixed width of 112dp, so the columns line up between the header and the
        // rows without measuring them.
        val cell = Modifier.width(112.dp).padding(vertical = 3.dp, horizontal = 4.dp)
        Row { for (c in t.cols) Text(c, cell, AppTheme.current().muted, style = AppTheme.current().typography.label, maxLines = 1) }
        // At most the first 100 rows are drawn. Header cells keep to one line, and values can take
        // up to two.
        for (row in t.rows.take(100)) {
            Row { for (v in row) Text(v, cell, AppTheme.current().text, style = AppTheme.current().typography.caption, maxLines = 2) }
        }
    }
}

/** Log lines, newest first, with their time and level. */
@Composable
internal fun LogsView(lines: List<PLog>) {
    // The formatter is remembered so it is not rebuilt on each recomposition. It uses the device
    // locale and shows only the time of day.
    val fmt = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
        // asReversed puts the end of the list first, and take(200) then keeps at most the 200
        // lines that were last in the list.
        for (l in lines.asReversed().take(200)) {
            // Levels are matched exactly, so a level such as "ERROR" does not match "error" and
            // gets the muted colour.
            val color = when (l.level) {
                "error", "err", "fatal", "critical" -> AppTheme.current().danger
                "warn", "warning" -> AppTheme.current().tertiary
                else -> AppTheme.current().muted
            }
            Row(Modifier.padding(vertical = 1.dp)) {
                val mono = AppTheme.current().typography.caption.copy(fontFamily = FontFamily.Monospace)
                // The time is shown only when t is positive. It is read as milliseconds since the
                // epoch.
                if (l.t > 0) Text(fmt.format(Date(l.t)) + " ", color = AppTheme.current().muted, style = mono)
                Text(l.level.uppercase() + " ", color = color, style = mono.copy(fontWeight = FontWeight.SemiBold))
                Text(l.msg, color = AppTheme.current().text, style = mono)
            }
        }
    }
}

/** A Grafana panel (or any page) shown in a web view. */
@Composable
internal fun EmbedPanel(url: String, height: Float) {
    // A blank URL shows a hint instead of creating a web view.
    if (url.isBlank()) {
        PlotMsg("Put the panel's URL in the query field.")
        return
    }
    // The factory builds the WebView once and turns on JavaScript. update calls loadUrl with the
    // current url.
    AndroidView({ c -> WebView(c).apply { settings.javaScriptEnabled = true } },
        Modifier.fillMaxWidth().height(height.dp), update = { it.loadUrl(url) })
}

/** Text of a source or a preview, which can be copied. */
@Composable
private fun PreviewDialog(text: String, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val snack = PanelContent.panelLocal.current
    // "Copy" puts the full preview text on the clipboard and shows "Preview copied". "Close" calls
    // onDismiss.
    ConfirmationDialog("Preview", onDismiss, "Copy", { copy(ctx, snack, text, "Preview copied") }, "Close") {
        Text(text, Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
            style = AppTheme.current().typography.caption.copy(fontFamily = FontFamily.Monospace))
    }
}

/** Import a dashboard written as JSON, or copy the one shown. */
@Composable
private fun JsonSheet(dash: PDash, sources: List<PDs>, onImport: (PDash) -> Unit, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val snack = PanelContent.panelLocal.current
    // The field and its error live only while the sheet is composed, so each opening starts empty.
    var text by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    ScreenSizeSection(onClose, detents = setOf(SheetDetent.Large)) {
        Column(Modifier.padding(horizontal = Spacing.large).padding(bottom = Spacing.large),
            verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
            Text("Dashboard JSON", style = AppTheme.current().typography.title)
            TextLabel("Paste a dashboard to add it, or copy this one to share it. Header values are not copied.")
            // Every edit clears the error, so a failed import's message stays only until the text
            // changes.
            AppTheme.DsTextField(text, { text = it; err = null }, Modifier.fillMaxWidth(), "Dashboard JSON",
                minLines = 4, maxLines = 10, isError = err != null, supportingText = err)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.small, Alignment.End)) {
                actionButton("Paste", {
                    // Paste replaces the field with the first clipboard item, coerced to text. It
                    // does nothing when the clipboard is empty or unavailable.
                    val clip = ctx.getSystemService(ClipboardManager::class.java)?.primaryClip
                    if (clip != null && clip.itemCount > 0) text = clip.getItemAt(0).coerceToText(ctx).toString()
                }, variant = ButtonVariant.Ghost)
                actionButton("Copy", {
                    copy(ctx, snack, PlotStore.export(dash, sources), "Dashboard \"" + dash.title + "\" copied as JSON")
                }, variant = ButtonVariant.Ghost)
                actionButton("Import", {
                    // import returns a dashboard with a message. A null dashboard means the
                    // message is the error to show. Otherwise, onImport runs first and the message
                    // is shown after it.
                    val (d, message) = PlotStore.import(text)
                    if (d == null) err = message else {
                        onImport(d)
                        snack.registerNamedHandler(message, null, null)
                    }
                })
            }
        }
    }
}

/** The panel editor sheet: one state per field of [start]. */
@Composable
private fun PanelEditor(start: PPanel, isNew: Boolean, sources: List<PDs>, onClose: () -> Unit, onSave: (PPanel) -> Unit) {
    val scope = rememberCoroutineScope()
    // Every field's state is keyed on start.id, so opening the editor for another panel sets all
    // of them again from that panel.
    val title = remember(start.id) { mutableStateOf(start.title) }
    val type = remember(start.id) { mutableStateOf(start.type) }
    val ds = remember(start.id) { mutableStateOf(start.ds) }
    val query = remember(start.id) { mutableStateOf(start.query) }
    val tpl = remember(start.id) { mutableStateOf(start.tpl) }
    val path = remember(start.id) { mutableStateOf(start.path) }
    val x = remember(start.id) { mutableStateOf(start.x) }
    val y = remember(start.id) { mutableStateOf(start.y) }
    val unit = remember(start.id) { mutableStateOf(start.unit) }
    val min = remember(start.id) { mutableStateOf(start.min) }
    val max = remember(start.id) { mutableStateOf(start.max) }
    val th = remember(start.id) { mutableStateOf(start.thresholds) }
    // refresh is held as text for the input field. PanelEditorDraft turns it back into a number
    // clamped to 2..3600, or keeps the old value if it is not a number.
    val refresh = remember(start.id) { mutableStateOf(start.refresh.toString()) }
    val size = remember(start.id) { mutableIntStateOf(start.size) }
    val panelRange = remember(start.id) { mutableStateOf(start.range) }
    val preview = remember(start.id) { mutableStateOf("") }
    // The type of the chosen source is looked up on every recomposition. It is null when no source
    // has the selected id.
    val dsType = sources.firstOrNull { it.id == ds.value }?.type
    ScreenSizeSection(onClose, detents = setOf(SheetDetent.Large)) {
        Column(Modifier.padding(horizontal = Spacing.large).padding(bottom = Spacing.large)) {
            PanelEditorContent(isNew, sources, dsType, scope, start, title, type, ds, query, tpl, path, x, y,
                unit, min, max, th, refresh, size, panelRange, preview, DecimalKeyboard, onClose, onSave)
        }
    }
    // An empty string means no preview. Dismissing the dialog sets it back to empty.
    if (preview.value.isNotEmpty()) PreviewDialog(preview.value) { preview.value = "" }
}

/** The panel the editor's fields describe. A range PlotRange cannot parse is not kept. */
internal fun PanelEditorDraft(
    start: PPanel, title: MutableState<String>, type: MutableState<String>, ds: MutableState<String>,
    query: MutableState<String>, path: MutableState<String>, x: MutableState<String>, y: MutableState<String>,
    unit: MutableState<String>, min: MutableState<String>, max: MutableState<String>, th: MutableState<String>,
    refresh: MutableState<String>, size: MutableIntState, tpl: MutableState<String>, panelRange: MutableState<String>,
): PPanel = start.copy(
    title = title.value, type = type.value, ds = ds.value, query = query.value.trim(), path = path.value.trim(),
    x = x.value.trim(), y = y.value.trim(), unit = unit.value.trim(), min = min.value.trim(), max = max.value.trim(),
    thresholds = th.value.trim(), refresh = refresh.value.toIntOrNull()?.coerceIn(2, 3600) ?: start.refresh,
    size = size.intValue, tpl = tpl.value, range = panelRange.value.takeIf { PlotRange.parse(it) != null } ?: "",
)

/** What the draft's source answers, as text. */
internal suspend fun PanelEditorPreview(sources: List<PDs>, draft: PPanel): String =
    PlotEngine.raw(draft, sources.firstOrNull { it.id == draft.ds })

/** "Detect fields": samples the source and offers its names, JSON paths and fields as chips. */
@Composable
internal fun DetectSection(
    draft: PPanel,
    ds: PDs,
    onQuery: (String) -> Unit,
    onPath: (String) -> Unit,
    onField: (String) -> Unit,
    onX: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // These states are keyed on the source id, so picking another source clears the detected
    // results, the busy flag and the "Next is X" toggle.
    val busy = remember(ds.id) { mutableStateOf(false) }
    val disc = remember(ds.id) { mutableStateOf<PDisc?>(null) }
    val asX = remember(ds.id) { mutableStateOf(false) }
    // The button is disabled while busy is true. discoverSection is given busy and disc, and runs
    // in this composable's scope.
    actionButton(if (busy.value) "Detecting…" else "Detect fields", {
        scope.launch { discoverSection(draft, ds, busy, disc) }
    }, Modifier.fillMaxWidth(), ButtonVariant.Tonal, enabled = !busy.value)
    // Until a discovery result exists, the section ends after the button and no chips are shown.
    val d = disc.value ?: return
    if (d.names.isNotEmpty()) {
        TextLabel("Query")
        ChipFlowRow { QueryChips(d, onQuery) }
    }
    if (d.arrays.isNotEmpty()) {
        TextLabel("JSON path to the rows")
        ChipFlowRow { PathChips(d, onPath) }
    }
    if (d.fields.isNotEmpty()) {
        TextLabel(if (asX.value) "Tap the field for X" else "Fields: tap to add to Y")
        ChipFlowRow {
            // The "Next is X" chip toggles asX. FieldChips receives it to choose whether a tapped
            // field goes to X or is added to Y.
            Chip("Next is X", asX.value, { asX.value = !asX.value })
            FieldChips(d, onX, onField, asX)
        }
    }
}
