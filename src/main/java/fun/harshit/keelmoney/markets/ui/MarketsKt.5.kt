package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import app.ui.AppTheme
import design.ModalSheet
import design.RenderSlidingItem
import app.ui.SpacingScale
import design.ThemedContainer
import design.rememberMessageBannerState

import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.Pane
import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import `fun`.harshit.keelmoney.markets.data.SrvInd
import java.util.concurrent.CancellationException

/**
 * Sheet for listing, adding and editing chart indicators. insts is never changed in place. Every
 * change is a whole new list passed to onChange.
 */
@Composable
private fun IndicatorManager(
    insts: List<Inst>, onChange: (List<Inst>) -> Unit, onClose: () -> Unit
) {
    val undo = rememberMessageBannerState()
    // Manages the current phase of the screen (e.g., "list", "add", "edit")
    var mode by remember { mutableStateOf("list") }
    // Track the index of the indicator the user is actively modifying
    var editIdx by remember { mutableIntStateOf(-1) }
    // Holds unsaved parameter values while inside the "edit" view
    var draft by remember { mutableStateOf<List<String>>(emptyList()) }
    // Search text for the picker
    var q by remember { mutableStateOf("") }
    // Active tab in the add view, either "built" or "server".
    var src by remember { mutableStateOf("built") }
    // A null value means not fetched yet, which is kept apart from an empty list, meaning the
    // server offered nothing.
    var srvList by remember { mutableStateOf<List<SrvInd>?>(null) }
    var srvErr by remember { mutableStateOf<String?>(null) }
    fun saveEdit() {
        // editIdx may no longer point at a row if the list shrank. In that case nothing is saved
        // and the sheet just returns to the list.
        val inst = insts.getOrNull(editIdx)
        val info = inst?.let { editInfo(it) }
        // Params always follow the length of pDefaults. Any draft entry that is missing,
        // unparseable, zero or negative takes its default. For example, draft ["14", "abc"] with
        // defaults [20, 2] gives [14, 2], and "0" also gives back its default.
        if (inst != null && info != null) {
            // Safely parse the string inputs back into real numbers. If parsing fails, fall back to defaults.
            val params = info.pDefaults.mapIndexed { i, d -> draft.getOrNull(i)?.toDoubleOrNull()?.takeIf { it > 0.0 } ?: d }
            onChange(
                insts.mapIndexed { i, ins ->
                    if (i == editIdx) Inst(ins.type, params) else ins
                }
            )
        }
        mode = "list"
    }

    fun startEdit(i: Int) {
        editIdx = i
        val msg = insts[i]
        // The draft holds the current params as text, one entry per param, and is edited by index.
        draft = msg.params.map { fmtNum(it) }
        mode = "edit"
    }
    LaunchedEffect(src) {
        // The catalog is fetched only while srvList is still null, so a loaded list is kept for
        // later visits to the tab. After a failure srvList stays null, and selecting "server"
        // again retries the fetch.
        if (src == "server" && srvList == null) {
            try {
                srvList = ServerIndicators.catalog()
                srvErr = null
            } catch (e: Exception) {
                // Rethrow cancellation so that switching tabs or closing the sheet mid-request
                // ends the effect quietly. Otherwise it would be reported as a server error.
                if (e is CancellationException) throw e
                srvErr = e.message ?: "Couldn't reach the server"
            }
        }
    }

    ModalSheet(onClose) {
        val t = AppTheme.current().typography

        Text(
            text = when (mode) {
                "add" -> "Add an indicator"
                "edit" -> "Settings"
                else -> "Indicators (${insts.size})"
            },
            style = t.headlineSmall,
            modifier = Modifier.padding(bottom = SpacingScale.small)
        )

        RenderSlidingItem(
            when (mode) { "list" -> 0; "add" -> 1; else -> 2 }
        ) { phase ->
            if (mode == "list") {
                ThemedColumn {
                    if (insts.isEmpty()) {
                        EmptyState(
                            icon = Kit.iBlotter,
                            title = "No indicators yet",
                            body = "Stack EVMA, VWAP, CVD or Volume Delta over the chart."
                        )
                    } else {
                        insts.forEachIndexed { i, ins ->
                            TradeTile(
                                side = ins.type.label,
                                lead = paramsSummary(ins),
                                trail = "",
                                status = ins.type.pane.pill,
                                onClick = { startEdit(i) },
                                leading = {
                                    IndicatorGlyph(kindOf(ins.type), PaletteSeries(), size = 20.dp)

                                },
                                endGap = {
                                    AvailabilityIndicator(
                                        status = "open",
                                        onClick = { onChange(insts.filterIndexed { k, _ -> k != i }) },
                                        description = "Remove indicator"
                                    )
                                }
                            )
                        }
                    }
                    GlassPrimaryButton(
                        onClick = { q = ""; src = "built"; mode = "add" },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                    ) {
                        Icon(asIcon(Kit.iPlus, "Add"), null,
                            Modifier.size(17.dp), AppTheme.current().palette.buttonText)
                        Spacer(Modifier.width(SpacingScale.small))
                        Text("Add indicator", color = AppTheme.current().palette.buttonText)
                    }
                    GlassActionButton(
                        text = "Done",
                        onClick = onClose,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            } else if (mode == "add") {
                ThemedColumn {
                    SupportingTabs(
                        options = listOf(
                            "Built in" to "built",
                            "From server" to "server",
                        ),
                        selected = src,
                        onSelect = { src = it },
                    )
                    if (src == "server") {
                        val sl = srvList
                        when {
                            // The error card shows only while nothing has loaded. A cached list
                            // wins over a later error. The branch has already checked that srvErr
                            // is non-null.
                            sl == null && srvErr != null -> CardSurface(tone = WashIntent.Negative) {
                                Text(srvErr!!, style = AppTheme.current().typography.bodySmall,
                                    fontWeight = FontWeight.Medium,
                                    modifier = Modifier.padding(CardSurfaceDefaults.InnerPadding))
                            }
                            sl == null -> LoadingPanel()
                            sl.isEmpty() -> EmptyState(
                                icon = Kit.iBlotter, title = "Nothing available",
                                body = "The server has no indicators to offer right now.",
                            )
                            else -> sl.forEach { s ->
                                val ins = s.toInst()
                                TradeTile(
                                    side = s.label,
                                    lead = s.description,
                                    trail = s.pane.pill,
                                    status = s.pane.pill,
                                    onClick = {
                                        onChange(insts + ins)
                                        q = ""; src = "built"; mode = "list"
                                        onClose()
                                    },
                                    leading = {
                                        IndicatorGlyph(kindOf(ins.type), PaletteSeries(), size = 20.dp)
                                    },
                                )
                            }
                        }
                        // Stop here so the built-in search field and shelf are not drawn under the
                        // server results.
                        return@ThemedColumn
                    }
                    QuantField(q, { q = it }, "Search by name or type")
                    // A blank query keeps every shelf entry. Otherwise the label or description
                    // must contain the query, ignoring case.
                    val picks = Indicators.SHELF.filter {
                        type -> q.isBlank() || type.label.contains(q, ignoreCase = true) || typeMeta(type).description.contains(q, ignoreCase = true)
                    }
                    if (picks.isEmpty()) {
                        EmptyState(
                            icon = Kit.iBlotter, title = "Nothing here",
                            body = "Nothing matches “$q”. Try another word.",
                        )
                    } else {
                        // Resolve the current trading environment to apply paper-mode restrictions
                        val acc = AppContainer.accountRepo.status.collectAsState().value
                        // A null account status counts as not paper.
                        val paper = acc?.mode == "paper"
                        val unsupported = Indicators.UNSUPPORTED_ON_PAPER
                        // The offered shelf is rebuilt only when the paper flag changes, not on
                        // every recomposition.
                        val offered = remember(paper) { baseShelf(unsupported, paper) }

                        if (paper) {
                            // Prominently warn the user if certain algorithms are excluded from paper evaluation
                            Text(
                                "Only basic indicators run in paper trading. Advanced ones stay hidden so you never build strategies or get emergency exits against indicator inputs that will not match the order book.",
                                style = AppTheme.current().typography.bodyMedium,
                                color = AppTheme.current().palette.textSecondary,
                            )
                        }
                        Text("BUILT IN", style = AppTheme.current().typography.labelSmall, color = AppTheme.current().palette.textSecondary)

                        // Filter the bundled algorithm list and generate clickable interactive tiles
                        offered.onEach { inst ->
                            val picks = inst.type
                            TradeTile(
                                side = Indicators.meta(picks).label,
                                lead = Indicators.meta(picks).description,
                                trail = Indicators.meta(picks).pane.pill,
                                status = Indicators.meta(picks).pane.pill,
                                onClick = {
                                    onChange(insts + inst)
                                    q = ""; mode = "list"
                                    onClose() // Automatically return to the underlying chart upon selection
                                },
                                leading = { IndicatorGlyph(kindOf(picks), PaletteSeries(), size = 20.dp) }
                            )
                        }
                    }
                }
            }
            else if (mode == "edit") {
                val cur = insts.getOrNull(editIdx)
                val info = cur?.let { editInfo(it) }
                // If the edited row is gone, mode is switched during composition, and the next
                // recomposition shows the list instead of the edit form.
                if (cur == null || info == null) { mode = "list" }
                else {
                    ThemedColumn {
                        Text(paramsSummary(cur), style = AppTheme.current().typography.headlineSmall)

                        ConfidenceBadge(
                            grade = "-",
                            label = cur.type.pane.pill,
                        )
                        info.pLabels.forEachIndexed { i, lab ->
                            val d = draft.getOrNull(i)?.toDoubleOrNull() ?: info.pDefaults[i]
                            QuantField(
                                value = draft.getOrNull(i) ?: fmtNum(d),
                                onValueChange = { v ->
                                    draft = draft.mapIndexed { k, cur -> if (k == i) v else cur }
                                },
                                label = lab,
                            )
                        }
                        GlassActionButton(
                            text = "Save",
                            onClick = { saveEdit() },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        GlassActionButton(
                            text = "Done",
                            onClick = onClose,
                            modifier = Modifier.fillMaxWidth(),
                            icon = {
                                Icon(asIcon(Kit.iTrash, "Remove"), contentDescription = "Remove",
                                    tint = AppTheme.current().typography.labelSmall.color)
                            }
                        )
                    }
                }
            }
        }
        undo.Banner(null)
    }
}
/**
 * Draws a pane header with the title and each line's value at idx, then an 86 dp canvas for bars
 * start to end.
 */
@Composable
private fun IndicatorPane(
    p: Pane,
    start: Int,
    end: Int,
    idx: Int,
) {
    val measurer = rememberTextMeasurer()
    val labelStyle = AppTheme.current().typography.chartText.copy(color = AppTheme.current().labelColor)
    // Number of bars shown, never less than one
    var span = end - start
    if (span < 1) {
        span = 1
    }

    ThemedContainer(modifier = Modifier.padding(top = SpacingScale.small)) {
        Text(p.title, color = AppTheme.current().titleColor, style = AppTheme.current().typography.caption)
        // One caption per line, coloured with that line's own colour.
        p.lines.forEach { line ->
            Text(
                "${line.name} ${price(lastOf(line, idx))}",
                color = Color(line.color),
                style = AppTheme.current().typography.caption.merge(Kit.tabular),
            )
        }
    }

    Canvas(modifier = Modifier.fillMaxWidth().height(86.dp)) {
        drawPaneCanvas(start, end, p, span, measurer, labelStyle)
    }
}
