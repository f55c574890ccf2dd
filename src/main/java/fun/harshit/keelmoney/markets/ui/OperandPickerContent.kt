/*
 * Builds the operand chooser as two cooperating pieces: a composable that draws the title, the tab
 * row over PICK_TABS and the sliding pages, and a class whose invoke draws one page for a given
 * page index. All state lives in holders passed in by the caller (tab, numText, chosen, q, cat,
 * kind, pv, line). Each page reads and writes those holders directly, so typed text, search and
 * selection outlive page switches and recompositions. A choice leaves only through onDone as an
 * Operand: a number, a price, a feed, or an indicator of kind "ind" (local catalog) or "lib"
 * (server library). The indicator tab works in two steps: a browsing list while chosen is null,
 * then a parameter form once it is set.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.markets.data.SrvInd
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import app.ui.AdaptiveGrid
import app.ui.AppTheme
import app.ui.ButtonVariant
import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import app.ui.ComposeHelpers.renderSlidingItem as TabPages
import app.ui.*

/** The operand chooser: a tab row over [PICK_TABS] and the content of the selected tab. */
@Composable
internal fun OperandPickerContent(
    tab: MutableState<String?>,
    onDone: (Operand) -> Unit,
    catalog: List<IndInfo>,
    inf: IndInfo?,
    numText: MutableState<String>,
    chosen: MutableState<String?>,
    q: MutableState<String>,
    srv: State<List<SrvInd>>,
    cat: MutableState<String?>,
    kind: MutableState<String>,
    pv: MutableState<Map<String, String>>,
    line: MutableIntState,
) {
    val t = tab
    Text(
        "Choose",
        modifier = Modifier.padding(bottom = SpacingScale.small()),
        style = MaterialTheme.typography.titleMedium,
    )
    // The tab state holds a label, not an index, so the index is looked up in PICK_TABS on every
    // recomposition, and selectTab maps a tapped index back to its label.
    TabRow(PICK_TABS, PICK_TABS.indexOf(t.value), { i -> selectTab(i, t) })
    TabPages(PICK_TABS.indexOf(t.value)) {
        // With eleven arguments and no tab, this call resolves to the class constructor below
        // rather than to this function. A fresh instance is built per page render, but it only
        // holds references to the caller's state, so its writes reach the caller.
        OperandPickerContent(onDone, catalog, inf, numText, chosen, q, srv, cat, kind, pv, line)(it)
    }
}

private fun selectTab(i: Int, tab: MutableState<String?>) {
    tab.value = PICK_TABS[i]
}

/**
 * Each field is a reference to caller-owned state or data. The instance keeps no state of its own,
 * which makes building one per page render harmless.
 */
class OperandPickerContent(private val onDone: (Operand) -> Unit, private val catalog: List<IndInfo>, private val inf: IndInfo?, private val numText: MutableState<String>, private val chosen: MutableState<String?>, private val q: MutableState<String>, private val srv: State<List<SrvInd>>, private val cat: MutableState<String?>, private val kind: MutableState<String>, private val pv: MutableState<Map<String, String>>, private val line: MutableIntState) {
    @Composable
    operator fun invoke(page: Int) {
        // The page is capped at 480dp wide and scrolls vertically, so long indicator lists scroll
        // inside the page rather than growing it.
        Column(
            Modifier.widthIn(max = 480.dp).verticalScroll(rememberScrollState()).padding(
                top = SpacingScale.spacingC()
            ),
            verticalArrangement = Arrangement.spacedBy(SpacingScale.spacingC())
        ) {
            // Any PICK_TABS label other than "Number", "Price" and "Market data" falls through to
            // the indicator browser.
            when (PICK_TABS[page]) {
                "Number" -> {
                    AppTheme.DsTextField(
                        numText.value,
                        { numText.value = it.filter { ch -> ch.isDigit() || ch == '.' || ch == '-' }.take(10) },
                        Modifier.fillMaxWidth(),
                        "Number",
                        singleLine = true,
                        keyboardOptions = DecimalKeyboard,
                        isError = numText.value.isNotBlank() && numText.value.toDoubleOrNull() == null
                    )
                    HintLabel(
                        "For example 30 or 70 for RSI, 0 for MACD."
                    )
                    actionButton(
                        "Use",
                        {
                            // The button is disabled on the same parse check. The click re-checks
                            // it, so onDone only ever receives text that parses as a Double.
                            if (numText.value.toDoubleOrNull() != null) {
                                onDone(num(numText.value))
                            }
                        },
                        enabled = numText.value.toDoubleOrNull() != null
                    )
                }

                "Price" -> {
                    AppTheme.ChipFlowRow(
                        content = pickPrice(onDone)
                    )
                }

                "Market data" -> {
                    HintLabel(
                        "Liquidation history is short at first (recorded going forward only). Funding, open interest and long/short ratios go back to 2020-2021 for major coins."
                    )
                    // Each FEEDS entry is a triple: first is the feed id, used both as the
                    // composition key and as the operand value; second is the title; third is the
                    // subtitle.
                    for (f in FEEDS) {
                        key(f.first) {
                            val title = f.second
                            val desc = f.third
                            ComposeHelpers.MenuEntry(
                                title,
                                subtitle = desc,
                                onClick = { onDone(Operand("feed", f.first)) }
                            )
                        }
                    }
                }

                else -> {
                    // The indicator tab switches on chosen: null shows the browser, and a name
                    // shows the parameter form for that indicator.
                    val sel = chosen.value
                    if (sel == null) {
                        val qq = q.value
                        // The catalog matches the query as a case-insensitive substring of type,
                        // title and help joined, and a blank query matches everything. The
                        // category filter is not applied here; instead the whole catalog is hidden
                        // once a category is picked.
                        val base = catalog.filter { qq.isBlank() || "${it.type} ${it.title} ${it.help}".contains(qq, true) }
                        // Server library, not already covered by the catalog above.
                        val baseNames = catalog.map { it.type }.toSet()
                        val serverRest = srv.value.filter {
                            !baseNames.contains(it.name) && (cat.value == null ||
                                    it.category == cat.value
                                    ) && (qq.isBlank() ||
                                    "${it.name} ${it.title} ${it.category} ${it.description}".contains(
                                        qq, true
                                    ))
                        }
                        // The search text is cut to 24 characters.
                        ComposeHelpers.drawInputField(
                            q.value,
                            { q.value = it.take(24) },
                            Modifier.fillMaxWidth(),
                            "Search every indicator: ema, stochastic, squeeze, vwap...",
                            null,
                            false
                        )
                        // The count ignores the search and category filters. Example: 12 catalog
                        // entries and 200 server entries, 5 of which share a catalog type, give 12
                        // + 195 = "207 indicators available". While the server list is empty, only
                        // the catalog size is shown, followed by the loading note.
                        HintLabel(
                            (catalog.size + if (srv.value
                                    .isEmpty()
                            ) 0 else srv.value.count { it.name !in baseNames }).toString() + " indicators available" + if (
                                srv.value
                                    .isEmpty()
                            ) " (the server library is still loading)" else ""
                        )
                        if (srv.value.isNotEmpty()) {
                            AppTheme.ChipFlowRow(
                                content = pickCategory(cat, srv)
                            )
                        }
                        if (cat.value == null) {
                            for (info in base) {
                                // The "n" and "s" prefixes keep catalog keys and server keys in
                                // separate spaces.
                                key("n" + info.type) {
                                    // Picking a catalog entry marks it kind "ind". It seeds pv
                                    // from each param triple, mapping key (first) to initial text
                                    // (third); NumericField uses second as the label. It also
                                    // resets the line to 0 so no earlier indicator's line carries
                                    // over.
                                    ComposeHelpers.MenuEntry(
                                        info.title,
                                        subtitle = info.help.take(80),
                                        onClick = {
                                            chosen.value = info.type
                                            kind.value = "ind"
                                            pv.value = info.params.associate { it.first to it.third }
                                            line.intValue = 0
                                        }
                                    )
                                }
                            }
                        }
                        // At most 150 server entries are drawn. Example: 230 matches show 150, and
                        // the note below reads "…and 80 more".
                        for (item in serverRest.take(150)) {
                            key("s" + item.name) {
                                ComposeHelpers.MenuEntry(
                                    item.title,
                                    subtitle = item.category + if (item.description.isBlank()) "" else "  \u00b7  " + item.description.take(
                                        90
                                    ),
                                    onClick = {
                                        chosen.value = item.name
                                        kind.value = "lib"
                                        // Whole-number defaults are shown without a decimal part.
                                        pv.value = item.params.associate { it.name to it.defaultText }
                                        line.intValue = 0
                                    }
                                )
                            }
                        }

                        if (serverRest.size > 150) {
                            HintLabel(
                                "\u2026and " + (serverRest.size - 150) + " more. Search or pick a category to narrow it down."
                            )
                        }
                    } else {
                        // Server metadata is looked up only for "lib" picks, and sr stays null if
                        // the name is not found.
                        val sr = if (kind.value == "lib") ServerIndicators.find(
                            chosen.value ?: ""
                        ) else null
                        // The headline falls back to the chosen name when no title is available,
                        // so it is never empty while chosen is set.
                        val headline = if (kind.value == "lib") (sr?.title ?: chosen.value
                        ?: "") + "  (server library)" else inf?.title ?: chosen.value ?: ""
                        Text(
                            headline,
                            style = AppTheme.current().typography.title
                        )
                        // A non-null inf wins over the server description, whatever the kind.
                        if (inf != null) {
                            HintLabel(inf.help)
                        } else if (sr != null && sr.description.isNotBlank()) {
                            HintLabel(sr.description)
                        }
                        // The fields come from the keys currently in pv, not from a parameter
                        // list. The form therefore shows exactly what the pick seeded into pv.
                        val keys = pv.value.keys.toList()
                        if (keys.isNotEmpty()) {
                            AdaptiveGrid(
                                keys.size,
                                null,
                                120,
                                3,
                                SpacingScale.spacingC(),
                                paramFields(keys, inf, pv)
                            )
                        }

                        // Catalog indicators with several lines get chips. Server picks use the
                        // free number field below instead.
                        if (inf != null && inf.lines.size > 1) {
                            SmallLabel("Which line")
                            AppTheme.ChipFlowRow(
                                content = selectLine(inf, line)
                            )
                        }

                        if (kind.value == "lib") {
                            // Only digits are kept, at most two, so the line ranges from 0 to 99.
                            // An empty field becomes 0, which the field then shows.
                            AppTheme.DsTextField(
                                line.intValue.toString(),
                                { line.intValue = it.filter { ch -> ch.isDigit() }.take(2).toIntOrNull() ?: 0 },
                                Modifier.fillMaxWidth(),
                                "Which output line (0 = first)",
                                singleLine = true,
                                keyboardOptions = NumberKeyboard
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingC()),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The operand carries the current pv strings and line as they stand.
                            // Nothing happens if chosen was cleared.
                            actionButton(
                                "Use",
                                {
                                    val name = chosen.value
                                    if (name != null) {
                                        onDone(Operand(kind.value, name, pv.value, line.intValue))
                                    }
                                }
                            )
                            // Clearing chosen returns to the browser while q and cat are kept, so
                            // the earlier search and category are still applied. Kind, pv and line
                            // are overwritten by the next pick.
                            actionButton(
                                "Pick a different indicator",
                                { chosen.value = null },
                                variant = ButtonVariant.Ghost
                            )
                        }
                    }
                }
            }
        }
    }
}
