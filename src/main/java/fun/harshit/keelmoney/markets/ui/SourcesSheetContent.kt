/*
 * Draws the data-source sheet as one of two pages chosen by page: 0 shows the source list, and any
 * other value shows the editor. The adding state links the two pages. A row click or the Add
 * button puts a source into it, the editor reads it, and Cancel or Save set it back to null. The
 * sources list is never changed in place; every change goes out through onChange as a new list.
 * Both undo and preview are only passed on to SourcesSheetOptions, apart from the banner drawn
 * under the list.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.ComposeHelpers
import app.ui.DropdownField
import app.ui.MessageBannerState
import app.ui.Spacing
import app.ui.TextLabel
import app.ui.actionButton
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PlotStore
import `fun`.harshit.keelmoney.markets.data.PlotTypes
import kotlinx.coroutines.CoroutineScope

/**
 * Data-source manager: page 0 lists the sources, page 1 edits the one being
 * added or changed. The editor shows only the fields the type uses.
 */
@Composable
internal fun SourcesSheetContent(
  page: Int,
  undo: MessageBannerState,
  sources: List<PDs>,
  scope: CoroutineScope,
  onChange: (List<PDs>) -> Unit,
  preview: MutableState<String?>,
  adding: MutableState<PDs?>,
  onClose: () -> Unit,
) {

    if (page == 0) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
            Text(
                    "Data sources",
                    style = AppTheme.current().typography.title,
                )
            Text(
                    "Where your data comes from. Panels pick one of these " +
                        "and add their own query.",
                    color = AppTheme.current().muted,
                    style = AppTheme.current().typography.body,
                )
            // The list is capped at 420dp and scrolls past that, so the banner and buttons below
            // it stay visible.
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                // With no sources the forEach below draws nothing, so this empty state is the only
                // content.
                if (sources.isEmpty()) {
                    ComposeHelpers.EmptyState("No data sources yet", "Add one to start drawing data.", detail = null, icon = { Text("🔌") })
                }
                // Each row's title falls back to the type label when the name is blank. The URL is
                // added to the subtitle only when it is not blank. Clicking a row opens that
                // stored source for editing.
                sources.forEach { ds ->
                    ComposeHelpers.MenuEntry(
                            title = ds.name.ifBlank { PlotTypes.sourceLabel(ds.type) },
                            subtitle = PlotTypes.sourceLabel(ds.type) +
                                if (ds.url.isNotBlank()) " · ${ds.url}" else "",
                            trailing = { SourcesSheetOptions(scope, ds, onChange, sources, undo, preview, adding) },
                            onClick = { adding.value = ds },
                        )
                }
            }
            undo.Banner()
            Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.gap, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                actionButton("Done", onClose, variant = ButtonVariant.Ghost)
                // A new draft gets a fresh id, an empty name and type "http". The blank name makes
                // the editor title read "New data source".
                actionButton("Add data source",
                        { adding.value = PDs(PlotStore.newId(), "", "http") },
                        icon = AppIcons.getIcon("Add"),
                    )
            }
        }
    } else {
        // If adding is null the editor page draws nothing.
        adding.value?.let { d ->
            var name by remember(d.id) { mutableStateOf(d.name) }
            var type by remember(d.id) { mutableStateOf(d.type) }
            var url by remember(d.id) { mutableStateOf(d.url) }
            var headers by remember(d.id) { mutableStateOf(d.headers) }
            Column(Modifier.imePadding(), verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
                // The title checks the stored name, not the draft. Save never stores a blank name,
                // so a source saved here reopens as "Edit".
                Text(
                        if (d.name.isBlank()) "New data source" else "Edit data source",
                        style = AppTheme.current().typography.title,
                    )
                // The options are the type ids, shown by their labels. The hint follows the type
                // currently picked, not the saved one.
                DropdownField(
                        label = "Type",
                        selected = type,
                        options = PlotTypes.SOURCES.map { it.first },
                        onSelect = { type = it },
                        modifier = Modifier.fillMaxWidth(),
                        labelFormat = { PlotTypes.sourceLabel(it) },
                    )
                TextLabel(PlotTypes.hint(type))
                // The name is cut to 40 characters, so a longer paste is truncated rather than
                // rejected.
                AppTheme.DsTextField(name, { name = it.take(40) }, Modifier.fillMaxWidth(), "Name", singleLine = true)
                // The URL and headers fields are shown only for http, csv and prom. Picking
                // another type hides them but keeps their draft values, and Save still writes
                // those values.
                if (type in arrayOf("http", "csv", "prom")) {
                    AppTheme.DsTextField(
                            value = url,
                            onValueChange = { url = it.take(400) },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = if (type == "prom") "Prometheus base URL" else "Base URL",
                            singleLine = true,
                        )
                    // Headers are capped at 600 characters and kept as raw text, one header per
                    // line.
                    AppTheme.DsTextField(
                            value = headers,
                            onValueChange = { headers = it.take(600) },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = "Headers, one per line (Authorization: Bearer ...)",
                            minLines = 2,
                            maxLines = 4,
                        )
                }
                Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Spacing.gap, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                    // Cancel only clears adding, so the draft is dropped and onChange is not
                    // called.
                    actionButton("Cancel", { adding.value = null }, variant = ButtonVariant.Ghost)
                    actionButton("Save", {
                        // A blank name is replaced by the type's label, while a non-blank name is
                        // kept untrimmed. For example, a name of three spaces with type "csv" is
                        // saved as the csv label. The URL and headers are trimmed.
                        val saved = PDs(
                                d.id,
                                if (name.isBlank()) PlotTypes.sourceLabel(type) else name,
                                type,
                                url.trim(),
                                headers.trim(),
                            )
                        // Replace the source with the same id, or append it as a new one.
                        onChange(
                                if (sources.any { it.id == saved.id }) {
                                    // Mapping keeps the edited source at its old position in the
                                    // list.
                                    sources.map { if (it.id == saved.id) saved else it }
                                } else {
                                    // A source whose id is not in the list yet is appended at the
                                    // end.
                                    sources + saved
                                }
                            )
                        // Clearing adding after onChange ends the edit, so the editor draws
                        // nothing more for this draft.
                        adding.value = null
                    })
                }
            }
        }
    }
}
