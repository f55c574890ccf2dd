/*
 * Shows a menu of preview, edit and remove actions for one source. Remove drops the source by id
 * through onChange and offers an undo banner that restores it into the list read from PlotStore at
 * undo time, not the list captured at removal. Preview fills the shared preview state from a
 * coroutine.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.ActionParams
import app.ui.MessageBannerState
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PlotEngine
import `fun`.harshit.keelmoney.markets.data.PlotStore
import `fun`.harshit.keelmoney.markets.data.PlotTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SourcesSheetOptions(scope: CoroutineScope, s: PDs, onChange: (List<PDs>) -> Unit, sources: List<PDs>, undo: MessageBannerState, preview: MutableState<String?>, adding: MutableState<PDs?>) {

    PlotMenu(actions = listOf(
        ActionParams(
            "Preview",
            remember(scope, s) { { launchPreview(scope, s, preview) } }),
        ActionParams(
            "Edit",
            remember(s) { { selectSource(s, adding) } }),
        ActionParams(
            "Remove",
            remember(onChange, sources, s, undo) { { removeSource(onChange, sources, undo, s) } },
            destructive = true),
    ),
        options = "Options for ${s.name}",
    )

}

private fun removeSource(
    onChange: (List<PDs>) -> Unit,
    sources: List<PDs>,
    undo: MessageBannerState,
    ds: PDs,
) {
    // Every entry with a matching id is dropped, so duplicates by id go too.
    onChange(sources.filterNot { it.id == ds.id })
    // A blank name falls back to the label for the source's type.
    undo.showMessage("Removed source \"${ds.name.ifBlank { PlotTypes.sourceLabel(ds.type) }}\"") { restoreSource(onChange, ds) }
}

// Undo: re-adds the source to the stored list unless it is already there.
private fun restoreSource(onChange: (List<PDs>) -> Unit, ds: PDs) {
    val current = PlotStore.sources()
    if (current.none { it.id == ds.id }) onChange(current + ds)
}

private fun launchPreview(scope: CoroutineScope, s: PDs, preview: MutableState<String?>) {
    scope.launch {
        preview.value = "Loading…"
        // The preview uses a table panel built just for this call and keyed to the source id.
        val panel = PPanel("pv", "pv", "table", s.id)
        preview.value = PlotEngine.raw(panel, s)
    }
}

private fun selectSource(s: PDs, adding: MutableState<PDs?>) {
    adding.value = s
}
