/*
 * Fills an empty dashboard with a prompt that offers two actions. Adding a panel opens the panel
 * editor on a new draft, and a second button sets showJson to true for importing a dashboard.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PlotStore
import app.ui.ComposeHelpers
import app.ui.actionButton
import app.ui.ButtonVariant

/**
 * The draft gets a fresh id and the first source's id, or an empty source id when there are no
 * sources. It is only placed in editing and is not saved here.
 */
internal fun EmptyDashboardContent(
    showJson: MutableState<Boolean>,
    sources: MutableState<List<PDs>>,
    editing: MutableState<PPanel?>,
): @Composable ColumnScope.() -> Unit = {
    ComposeHelpers.EmptyState(
        "This dashboard is empty",
        "Add a panel, or import a dashboard written as JSON.",
        detail = null,
        actionLabel = "Add panel",
        onAction = {
            editing.value = PPanel(
                PlotStore.newId(),
                "New panel",
                "timeseries",
                sources.value.firstOrNull()?.id.orEmpty(),
            )
        },
        icon = { Text("📊") },
    )
    actionButton(
        "Import dashboard JSON",
        { showJson.value = true },
        modifier = Modifier.align(Alignment.CenterHorizontally),
        variant = ButtonVariant.Ghost,
    )
}
