/*
 * Renders the indicator manager as one scrollable column that shows one of three views chosen by
 * screen: the list of added indicators, a parameter editor for one entry, and a picker for adding
 * built-in or server-library indicators. Every change leaves through onChange as a whole new list,
 * so the caller owns insts. The views switch by writing the shared holders (mode, q, src, draft,
 * editIdx) that the caller passes in. Removing or clearing offers undo through the banner state,
 * and a newly added indicator with parameters opens straight in the editor.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import app.ui.actionButton as Button
import app.ui.AppTheme.Banner
import app.ui.AppTheme.DsTextField
import app.ui.AppTheme.EmptyState as listEntry
import app.ui.ButtonVariant
import app.ui.ComposeHelpers
import app.ui.ComposeHelpers.EmptyState
import app.ui.ComposeHelpers.ErrorState
import app.ui.ComposeHelpers.MenuEntry as ListItem
import app.ui.ComposeHelpers.drawInputField as SearchField
import app.ui.MessageBannerState
import app.ui.OptionList as SegmentedToggle
import app.ui.SmallLabel
import app.ui.Spacing
import app.ui.NumberKeyboard
import app.ui.TextLabel
import `fun`.harshit.keelmoney.markets.data.Indicators
import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.SrvInd

// screen: 1 = add, 2 = edit, anything else = list
@Composable
internal fun IndicatorManagerBody(
    screen: Int,
    insts: List<Inst>, srvList: MutableState<List<SrvInd>?>, src: MutableState<String>, q: MutableState<String>,
    srvErr: MutableState<String?>, onChange: (List<Inst>) -> Unit,
    editIdx: MutableIntState, draft: MutableState<List<String>>, mode: MutableState<String>, undo: MessageBannerState, onClose: () -> Unit,
) {
  Column(Modifier.widthIn(max = 560.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Spacing.small)) {

    // Any value other than 1 or 2, such as 0 or 3, falls through to this list view.
    if (screen != 1 && screen != 2) {
      if (insts.isEmpty()) {
        // When the list is empty, the bottom row below shows only Done, because Add and Clear all
        // are gated on a non-empty list.
        EmptyState("No indicators yet", "Add one to draw it on the chart.", detail = null, actionLabel = "Add indicator", onAction = { mode.value = "add"; q.value = "" })
      }
      insts.forEachIndexed { i, ins ->
        val server = ins.type.startsWith("srv:")
        // A type with the "srv:" prefix is always labelled server library. Otherwise a spec with
        // overlay true goes on the chart, and a missing spec or overlay false gets its own pane.
        val kind = if (server) "server library" else if (Indicators.spec(ins.type)?.overlay == true) "on the chart" else "own pane"
        // Rows whose params are empty get a null onClick, so they can't be opened in the editor.
        ListItem(Indicators.label(ins), Modifier.listEntry(i), kind,
          trailing = { Banner({ removeInst(insts, i, onChange, undo) }, "Remove ${Indicators.label(ins)}", icon = Icons.Rounded.DeleteOutline) },
          onClick = if (ins.params.isNotEmpty()) { { startEdit(editIdx, draft, mode, i, insts) } } else null,
        )
      }
      Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small), verticalAlignment = Alignment.CenterVertically) {
        if (insts.isNotEmpty()) Button("Add indicator", { mode.value = "add"; q.value = "" }, Modifier, ButtonVariant.Tonal)
        // The lambda captures insts before clearing, and undo hands that same list back. For
        // example, with 3 entries the message reads "Cleared 3 indicators".
        if (insts.isNotEmpty()) Button("Clear all", { onChange(emptyList()); undo.showMessage("Cleared ${insts.size} indicators") { onChange(insts) } }, Modifier, ButtonVariant.Ghost)
        Spacer(Modifier.weight(1f))
        Button("Done", onClose)
      }
    } else if (screen == 2) {
      // getOrNull returns null for an index out of range, such as one left over after the list
      // shrank. In that case only the Save and Cancel buttons render.
      val ins = insts.getOrNull(editIdx.intValue)
      val info = ins?.let { editInfo(it) }
      if (ins != null && info != null) {
        Text(info.title, style = AppTheme.current().typography.title)
        TextLabel(info.about, Modifier.padding(bottom = Spacing.extraSmall))
        info.pNames.forEachIndexed { i, nm ->
          DsTextField(draft.value.getOrElse(i) { "" }, { v ->
            val next = draft.value.toMutableList()
            // Pads the draft with empty strings so field i can be written when draft is shorter
            // than pNames. For example, a size-1 draft with i = 2 grows to size 3.
            while (next.size <= i) next.add("")
            // Each parameter is capped at 8 characters.
            next[i] = v.take(8)
            draft.value = next
          }, Modifier.fillMaxWidth(), label = nm, singleLine = true, keyboardOptions = NumberKeyboard)
        }
      }
      Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
        Button("Save", { saveEdit(insts, onChange, editIdx, draft, mode) })
        Button("Cancel", { mode.value = "list" }, Modifier, ButtonVariant.Ghost)
      }
    } else {
      val n = srvList.value
      // The server count appears only once srvList has loaded; while it is null the label has no
      // count.
      SegmentedToggle(listOf("built" to "Built-in (${Indicators.SPECS.size})", "server" to "Server library" + (n?.let { " (${it.size})" } ?: "")), src.value, { src.value = it })
      SearchField(q.value, { q.value = it }, Modifier.fillMaxWidth(), "Search indicators", null, false)
      TextLabel("Tap one to add it. You can add the same kind many times, each with its own settings.")
      if (src.value == "server") {
        val listV = n; val err = srvErr.value
        // An error wins over loading. A null list with no error means the library is still
        // loading, and 4 skeleton rows show.
        when {
          err != null -> ErrorState("The server library isn't available yet: $err", title = "Library unavailable")
          listV == null -> ComposeHelpers.renderSkeletonRow(Modifier, 4)
          else -> {
            // A blank query keeps every entry. Otherwise an entry stays if any of its four text
            // fields contains the query, ignoring case.
            val filt = listV.filter { q.value.isBlank() || it.title.contains(q.value, true) || it.name.contains(q.value, true) || it.category.contains(q.value, true) || it.description.contains(q.value, true) }
            // groupBy keeps categories in order of first appearance.
            filt.groupBy { it.category }.forEach { (cat, group) ->
              SmallLabel(cat.replaceFirstChar { ch -> ch.uppercase() }, Modifier.padding(top = Spacing.small))
              group.forEach { ind ->
                key(ind.name) {
                  ListItem(ind.title, subtitle = ind.description.take(110).takeIf { it.isNotBlank() },
                    onClick = {
                      val added = insts + Inst("srv:${ind.name}", ind.params.map { it.default })
                      onChange(added)
                      if (ind.params.isNotEmpty()) {
                        // Uses the appended list and its last index because insts won't reflect
                        // onChange until the next recomposition.
                        startEdit(editIdx, draft, mode, added.lastIndex, added)
                      } else {
                        mode.value = "list"
                      }
                    })
                }
              }
            }
          }
        }
      }
      // The built-in list is empty when the server source is selected, so only one catalogue
      // renders at a time.
      val builtIn = if (src.value != "server") Indicators.SPECS.filter { q.value.isBlank() || it.name.contains(q.value, true) || it.about.contains(q.value, true) || it.group.contains(q.value, true) } else emptyList()
      builtIn.groupBy { it.group }.forEach { (group, specs) ->
        SmallLabel(group, Modifier.padding(top = Spacing.small))
        specs.forEach { sp ->
          key(sp.type) {
            ListItem(sp.name, subtitle = sp.about + if (sp.overlay) "  \u00b7  on chart" else "  \u00b7  own pane",
              onClick = {
                val added = insts + Inst(sp.type, sp.pDefaults)
                onChange(added)
                if (sp.pNames.isNotEmpty()) {
                  startEdit(editIdx, draft, mode, added.lastIndex, added)
                } else {
                  mode.value = "list"
                }
              })
          }
        }
      }
      // Returns to the list without adding anything.
      Button("Back", { mode.value = "list" }, Modifier, ButtonVariant.Tonal)
    }
  }
}
