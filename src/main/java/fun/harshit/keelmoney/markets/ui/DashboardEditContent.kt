/*
 * Builds the body of a dashboard's edit sheet: a name field and, only while more than one
 * dashboard exists, a delete button. Typing is cut to 40 characters before it reaches the name
 * state. Deleting saves the remaining list, selects its first dashboard, closes the sheet and
 * registers a snackbar undo handler that puts the deleted dashboard back at its former position.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.actionButton
import app.ui.ButtonVariant
import app.ui.KeyedHandlers
import `fun`.harshit.keelmoney.markets.data.PDash
import `fun`.harshit.keelmoney.markets.data.PlotStore

internal fun DashboardEditContent(
    dash: PDash,
    selId: MutableState<String>,
    snack: KeyedHandlers,
    name: MutableState<String>,
    dashes: MutableState<List<PDash>>,
    showDash: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    AppTheme.DsTextField(name.value, { v -> name.value = v.take(40) }, Modifier.fillMaxWidth(1f), "Name")
    if (dashes.value.size > 1)
        actionButton(
            "Delete dashboard",
            {
                // The index is taken before removal so undo can reinsert at the same slot; it is
                // -1 if the id is not in the list.
                val idx = dashes.value.indexOfFirst { it.id == dash.id }
                val remaining = dashes.value.filterNot { it.id == dash.id }
                plotHomeSaveDashes(dashes, remaining)
                // The button is only offered when more than one dashboard exists, so at least one
                // should remain to select.
                selId.value = remaining.first().id
                PlotStore.select(selId.value)
                showDash.value = false
                snack.registerHandler("Deleted dashboard \"${dash.title}\"") {
                    // If a dashboard with this id is present again, leave it in place rather than
                    // adding a second entry sharing the same id.
                    val current = PlotStore.dashboards()
                    if (current.any { it.id == dash.id }) return@registerHandler
                    // Undo rebuilds from the store's current list, not from the captured remaining
                    // list, so changes made after the delete are kept.
                    val restored = current.toMutableList()
                    // The clamp handles a list that has changed size: an old index of 3 with two
                    // dashboards left inserts at 2 (the end), and -1 becomes 0.
                    restored.add(idx.coerceIn(0, restored.size), dash)
                    plotHomeSaveDashes(dashes, restored)
                    selId.value = dash.id
                    PlotStore.select(dash.id)
                }
            },
            variant = ButtonVariant.Danger,
        )
}
