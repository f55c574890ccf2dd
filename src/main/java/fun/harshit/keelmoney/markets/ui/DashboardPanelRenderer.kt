/*
 * Returns an index-based composable that draws one dashboard panel card, finds that panel's data
 * source, and sends edit, duplicate, move and delete actions back into the dashes state. Each card
 * sits inside a key on the panel id, so Compose ties its state to the panel rather than to its
 * position when panels move. Delete registers a snackbar undo handler that restores the panel
 * through plotHomeRestorePanel.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import app.ui.KeyedHandlers
import `fun`.harshit.keelmoney.markets.data.PDash
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PlotStore

/** Maps a dashboard panel to its data source and renders the panel card. */
internal fun DashboardPanelRenderer(
    dash: PDash,
    range: Long,
    snack: KeyedHandlers,
    sources: MutableState<List<PDs>>,
    foldEpoch: MutableIntState,
    auto: MutableState<Boolean>,
    editing: MutableState<PPanel?>,
    dashes: MutableState<List<PDash>>,
): @Composable (Int) -> Unit = { i: Int ->
    val panel = dash.panels[i]
    key(panel.id) {
        // When no source matches the panel's source id, the card gets null.
        val ds = sources.value.firstOrNull { it.id == panel.ds }
        // The first and last flags come from the index; with a single panel both are true.
        PlotPanelCard(
            panel = panel,
            ds = ds,
            dashboardId = dash.id,
            foldEpoch = foldEpoch.intValue,
            range = range,
            auto = auto.value,
            first = i == 0,
            last = i == dash.panels.lastIndex,
            onEdit = { editing.value = panel },
            onDuplicate = {
                val copies = dash.panels.toMutableList()
                copies.add(i + 1, panel.copy(id = PlotStore.newId(), title = "${panel.title} copy"))
                plotHomeUpdate(dashes, dash.copy(panels = copies))
            },
            onMoveUp = { plotHomeMove(dash, dashes, i, -1) },
            onMoveDown = { plotHomeMove(dash, dashes, i, 1) },
            onDelete = {
                val dashId = dash.id
                val deletedTitle = panel.title
                plotHomeUpdate(dashes, dash.copy(panels = dash.panels.filterNot { it.id == panel.id }))
                snack.registerHandler("Deleted \"$deletedTitle\"") {
                    // Undo passes the dashboard id and the panel's old index rather than the dash
                    // object captured here.
                    plotHomeRestorePanel(dashes, dashId, i, panel)
                }
            },
        )
    }
}
