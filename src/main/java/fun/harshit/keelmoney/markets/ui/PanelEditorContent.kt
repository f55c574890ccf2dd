/*
 * Renders the body of a dialog that creates or edits a dashboard panel, with every field bound to
 * a MutableState the caller owns, so edits live outside this composable. The fields shown depend
 * on the chosen panel type and on dsType, the kind of the selected data source. The detect
 * section, Preview data and Save panel each build a value from start plus the current states
 * through PanelEditorDraft, so each sees the latest edits. Preview runs in the supplied scope and
 * writes its text into preview, while Cancel only calls onClose.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PlotRange
import `fun`.harshit.keelmoney.markets.data.PlotTypes
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.AppTheme.ChipFlowRow
import app.ui.ComposeHelpers
import app.ui.AppTheme.ExpandableDropdown
import app.ui.Spacing
import app.ui.actionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Declared on ColumnScope so the fields column can take weight(1f, fill = false): it shrinks and
 * scrolls when the content is too tall, keeping the button row visible, but does not stretch when
 * the content is short.
 */
@Composable
fun ColumnScope.PanelEditorContent(
    isNew: Boolean, sources: List<PDs>, dsType: String?,
    scope: CoroutineScope, start: PPanel,
    title: MutableState<String>, type: MutableState<String>,
    ds: MutableState<String>, query: MutableState<String>, tpl: MutableState<String>,
    path: MutableState<String>, x: MutableState<String>, y: MutableState<String>,
    unit: MutableState<String>, min: MutableState<String>, max: MutableState<String>,
    th: MutableState<String>, refresh: MutableState<String>,
    size: MutableIntState,
    panelRange: MutableState<String>,
    preview: MutableState<String>, kbD: KeyboardOptions,
    onClose: () -> Unit, onSave: (PPanel) -> Unit,
) {
    Text(
        if (isNew) "New panel" else "Edit panel",
        Modifier.padding(bottom = Spacing.gap),
        style = AppTheme.current().typography.title,
    )
    // the fields scroll; the Cancel / Save row below sits outside the scroll
    Column(
        Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).imePadding(),
        verticalArrangement = Arrangement.spacedBy(Spacing.gap),
    ) {
        // Text fields clip input with take(n), so longer pasted text is cut, not rejected; a title
        // keeps at most 50 characters.
        AppTheme.DsTextField(title.value, { title.value = it.take(50) }, Modifier.fillMaxWidth(), "Title",
            singleLine = true)
        // The state holds the id, the first item of each pair, and the label comes from the
        // matching second item; an id with no entry is shown as is.
        ExpandableDropdown("Panel type", type.value, PlotTypes.PANELS.map { it.first },
            onSelected = { type.value = it }, modifier = Modifier.fillMaxWidth(),
            labelFormatter = { id -> PlotTypes.PANELS.firstOrNull { it.first == id }?.second ?: id })
        // Embed panels take a URL instead of a data source, so the source picker is hidden for
        // them.
        if (type.value != "embed") {
            if (sources.isEmpty())
                PlotMsg("No data source yet. Add one from the dashboard menu (Data sources).")
            else ExpandableDropdown("Data source", ds.value, sources.map { it.id },
                onSelected = { u -> ds.value = u }, modifier = Modifier.fillMaxWidth(),
                labelFormatter = { id ->
                    sources.firstOrNull { it.id == id }?.name?.takeIf { it.isNotBlank() }
                        ?: "Choose a source"
                })
        }
        // One field serves as the Grafana URL for embed panels and as the query otherwise; the
        // hint comes from PlotTypes.hint for the source kind and is absent when dsType is null.
        AppTheme.DsTextField(query.value, { query.value = it.take(600) }, Modifier.fillMaxWidth(),
            if (type.value == "embed") "Grafana panel URL" else "Query",
            minLines = 1, maxLines = 4,
            supportingText = if (type.value == "embed") null
            else dsType?.let { PlotTypes.hint(it) })
        if (type.value == "text")
            AppTheme.DsTextField(tpl.value, { tpl.value = it.take(400) }, Modifier.fillMaxWidth(),
                "Template, e.g. {name} - {status}", minLines = 2, maxLines = 5)

        // pick query, path and fields from a sample of the chosen source
        if (type.value != "embed" && dsType != null)
            // Shown only when a source kind is known. The lambdas after the source handle, in
            // order, a picked query name, a JSON path, a field and an X field. Stream and local
            // queries toggle names the way the Y list does; other kinds replace the query with the
            // pick.
            DetectSection(
                PanelEditorDraft(start, title, type, ds, query,
                    path, x, y, unit, min, max, th, refresh, size, tpl, panelRange),
                sources.first { it.id == ds.value },
                { picked ->
                    val parts = query.value.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                    // stream and local sources take a comma list of names, the rest one value
                    query.value = if (setOf("stream", "local").contains(dsType))
                        (if (parts.contains(picked)) parts - picked else parts + picked)
                            .joinToString(",")
                    else picked
                },
                { path.value = it },
                { field ->
                    if (type.value == "text") {
                        // A space is added only between existing text and the new placeholder: ""
                        // gives "{price}", "{name}" gives "{name} {price}", "x " gives "x
                        // {price}".
                        val sep = if (tpl.value.isNotEmpty()) {
                            if (tpl.value.endsWith(" ")) "" else " "
                        } else ""
                        tpl.value = tpl.value + sep + "{" + field + "}"
                    } else if (type.value == "logs") {
                        // Logs panels use y as a single message field, so a pick replaces it
                        // rather than toggling.
                        y.value = field
                    } else {
                        // toggle the field in the comma separated Y list
                        val parts = y.value.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                        // Trimming and re-joining also normalises spacing: with "a, b", picking
                        // "b" leaves "a" and picking "c" gives "a,b,c".
                        y.value = (if (parts.contains(field)) parts - field else parts + field)
                            .joinToString(",")
                    }
                },
                { x.value = it },
            )
        if (type.value != "embed") {
            actionButton("Preview data", {
                scope.launch {
                    // The draft is built when the coroutine runs, so the preview reflects the
                    // fields at that moment and replaces any earlier preview text.
                    preview.value = PanelEditorPreview(sources, PanelEditorDraft(start, title, type, ds, query,
                        path, x, y, unit, min, max, th, refresh, size, tpl, panelRange))
                }
            }, Modifier.fillMaxWidth(), ButtonVariant.Tonal)
        }

        // Only http sources need a JSON path to the array.
        if (dsType == "http")
            AppTheme.DsTextField(path.value, { path.value = it.take(80) }, Modifier.fillMaxWidth(),
                "JSON path to the array", singleLine = true)
        // http and csv sources name their time field here.
        if (dsType == "http" || dsType == "csv")
            AppTheme.DsTextField(x.value, { x.value = it.take(60) }, Modifier.fillMaxWidth(), "X (time) field",
                singleLine = true)
        // The same y state is labelled as the message field for logs panels and as the Y list
        // otherwise.
        if (dsType == "market" || dsType == "csv" || dsType == "http")
            AppTheme.DsTextField(
                y.value, { y.value = it.take(120) }, Modifier.fillMaxWidth(),
                if (type.value == "logs") "Message field" else "Y fields, comma separated",
                singleLine = true
            )
        // Unit, min, max and thresholds are hidden for embed, table and logs panels; min and max
        // use the caller's kbD keyboard options.
        if (type.value != "embed" && type.value != "table" && type.value != "logs") {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                AppTheme.DsTextField(
                    unit.value, { unit.value = it.take(8) }, Modifier.weight(1f), "Unit",
                    singleLine = true
                )
                AppTheme.DsTextField(
                    min.value, { min.value = it.take(10) }, Modifier.weight(1f), "Min",
                    singleLine = true, keyboardOptions = kbD
                )
                AppTheme.DsTextField(
                    max.value, { max.value = it.take(10) }, Modifier.weight(1f), "Max",
                    singleLine = true, keyboardOptions = kbD
                )
            }
            AppTheme.DsTextField(
                th.value, { th.value = it.take(100) }, Modifier.fillMaxWidth(),
                "Thresholds, e.g. 0:green,70:amber,85:red", singleLine = true
            )
        }
        // Only digits survive, up to four: typing "12a5" stores "125", so at most 9999 seconds; an
        // empty value is allowed.
        if (type.value != "embed") AppTheme.DsTextField(
            refresh.value, { refresh.value = it.filter { c -> c.isDigit() }.take(4) },
            Modifier.fillMaxWidth(), "Refresh every (seconds)",
            singleLine = true, isNumber = true
        )

        // Text and embed panels have no time range.
        if (type.value != "embed" && type.value != "text") {
            Text("Time range for this panel", color = AppTheme.current().muted,
                style = AppTheme.current().typography.label)
            // The chips and the typed field write the same panelRange state; the field is flagged
            // only when it is non-blank and PlotRange.parse returns null, so a blank value is not
            // an error.
            ChipFlowRow(content = PanelRangeChips(panelRange))
            // free-form range, flagged when it does not parse
            AppTheme.DsTextField(panelRange.value, { panelRange.value = it.take(8) }, Modifier.fillMaxWidth(),
                "Or type one: 36h, 45d, 3mo, 2y", singleLine = true,
                isError = panelRange.value.isNotBlank() && PlotRange.parse(panelRange.value) == null)
        }

        // height as a size step: 1, 2 or 3
        Text("Height", color = AppTheme.current().muted, style = AppTheme.current().typography.label)
        // size holds 1, 2 or 3; the selected index is found by matching its string form, so a
        // value outside that range gives index -1, and choosing "Large" (index 2) stores 3.
        val sizes = listOf("1" to "Small", "2" to "Medium", "3" to "Large")
        ComposeHelpers.renderList(sizes.map { it.second },
            sizes.indexOfFirst { it.first == size.intValue.toString() }, { size.intValue = sizes[it].first.toInt() }, Modifier.fillMaxWidth())
    }
    Row(
        Modifier.fillMaxWidth().padding(top = Spacing.gap),
        horizontalArrangement = Arrangement.spacedBy(Spacing.small, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cancel leaves every state as edited; nothing here resets them.
        actionButton("Cancel", onClose, variant = ButtonVariant.Ghost)
        actionButton("Save panel", {
            // Save passes the built panel to onSave; this composable does not call onClose after
            // saving.
            onSave(PanelEditorDraft(start, title, type, ds, query,
                path, x, y, unit, min, max, th, refresh, size, tpl, panelRange))
        })
    }
}
