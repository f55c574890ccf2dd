/*
 * Compose UI for a technical view of one asset: a searchable asset list grouped under headers, a
 * sheet that wraps that list, and a scrolling pane with a header, interval tabs, a freshness note
 * and, once chart data has candles, a readout, chart, legend and optional cards. The pane keeps
 * the chart window and crosshair as saved state keyed on the symbol and interval, and maps them to
 * a Win through ChartMath.clamp on every composition. The chart reports window and crosshair
 * changes back through callbacks that write that state. Picks are handed up through onPick
 * callbacks instead of being stored here.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.sync.SwrState
import app.ui.showLabelBadge as AppIcon
import app.ui.AppTheme.ScreenSizeSection
import app.ui.AppTheme.typography as AppType
import app.ui.AppShapes as Corners
import app.ui.TextLabel as EmptyNote
import app.ui.AppIcons.expand as ExpandIcon
import app.ui.ComposeHelpers.drawInputField as SearchField
import app.ui.AppTheme.ClickableCard as SectionCard
import app.ui.Sizes
import app.ui.Spacing
import app.ui.AppTheme.current as palette
import app.ui.AppTheme.pressable as tappable

/**
 * Default for TechnicalPane's intervals parameter; the interval passed in is matched against these
 * for the tab row.
 */
val INTERVALS = listOf("5m", "15m", "1h", "1d")

@Composable
fun AssetListPane(list: List<AssetList.Row>, selected: String, onPick: (String) -> Unit, modifier: Modifier = Modifier) {
    // The search text survives configuration changes; edits are cut to 24 characters before they
    // are stored.
    var query by rememberSaveable { mutableStateOf("") }
    // Filtering reruns only when the source list or the query changes, not on every recomposition.
    val filtered = remember(list, query) { AssetList.filter(list, query) }
    Column(modifier.fillMaxSize()) {
        SearchField(query, { query = it.take(24) }, Modifier.fillMaxWidth().padding(horizontal = Spacing.gutter), "Search assets", null, false)
        if (filtered.isEmpty()) {
            // The message tells an empty source list apart from a query that excluded every row;
            // the lazy list below still composes, just with no items.
            EmptyNote(if (list.isEmpty()) "No assets yet. Open the Brief first." else "Nothing matches.", Modifier.padding(Spacing.inset))
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(vertical = Spacing.gap),
            verticalArrangement = Arrangement.spacedBy(Spacing.tight),
        ) {
            // A header is emitted whenever a row's groupId differs from the previous row's, so
            // headers follow the order AssetList.filter returns.
            var group: String? = null
            for (row in filtered) {
                // A header item opens each run of rows that share a group id.
                if (row.groupId != group) {
                    group = row.groupId
                    item(key = "grp_" + row.groupId) { AssetGroupHeader(row) }
                }
                // Rows are keyed by symbol, and LazyColumn rejects duplicate keys, so each symbol
                // may appear only once in the filtered list.
                item(key = row.asset.symbol) { AssetRowItem(row, onPick, selected) }
            }
        }
    }
}

@Composable
fun AssetPickerSheet(rows: List<AssetList.Row>, selected: String, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    ScreenSizeSection(onDismiss) {
        Text("Choose an asset", Modifier.padding(bottom = Spacing.gap), style = AppType.title)
        // The height cap gives the lazy list a bounded height inside the sheet's column.
        AssetListPane(rows, selected, onPick, Modifier.heightIn(max = 480.dp))
    }
}

@Composable
fun TechnicalPane(
    asset: Asset?,
    selected: String,
    interval: String,
    onPick: (String) -> Unit,
    state: SwrState<ChartData?>,
    onChange: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    wide: Boolean = false,
    intervals: List<String> = INTERVALS,
) {
    val data = state.value
    // Visible window and crosshair reset when the symbol or interval changes; -1 means no crosshair.
    var visible by rememberSaveable(selected, interval) { mutableIntStateOf(0) }
    var end by rememberSaveable(selected, interval) { mutableIntStateOf(0) }
    var cross by rememberSaveable(selected, interval) { mutableIntStateOf(-1) }
    // The overlay toggles are not keyed on symbol or interval, so they carry over when either
    // changes.
    var ema20 by rememberSaveable { mutableStateOf(true) }
    var ema50 by rememberSaveable { mutableStateOf(true) }
    var ema200 by rememberSaveable { mutableStateOf(true) }
    var bands by rememberSaveable { mutableStateOf(true) }
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = Spacing.inset, vertical = Spacing.gap),
        verticalArrangement = Arrangement.spacedBy(Spacing.gap),
    ) {
        item(key = "head") { SymbolHeader(asset, selected, onChange) }
        item(key = "interval") { IntervalTabs(intervals, interval, onPick) }
        item(key = "fresh") { FreshnessNote(state, data) }
        // With no data the gate is shown; with data but no candles a note is shown; only non-empty
        // candles reach the window maths.
        if (data == null) {
            item(key = "gate") { ChartGate(state, onRetry) }
        } else if (data.candles.isEmpty()) {
            item(key = "empty") { NoCandles(selected, interval) }
        } else {
            val size = data.candles.size
            // The window is stored as its visible count and its end as a count from the last
            // candle, so a saved window keeps its width and its distance from the tail as candles
            // arrive. For example, with 100 candles and a window of 60..100, visible=40 and end=0
            // are saved; at 101 candles this gives Win(40, 101). A visible count of 0 (nothing
            // saved yet) falls back to ChartMath.initialWin.
            val win = ChartMath.clamp(size, if (visible <= 0) ChartMath.initialWin(size) else Win(visible, size - end))
            // The crosshair is used only when it falls inside first until end; with first=60,
            // end=100, a cross of 100 or the reset value -1 gives null.
            val focus: Int? = if (cross >= win.end || win.first > cross) null else cross
            // Without a crosshair the readout shows the last candle in the window, e.g. index 99
            // when win.end is 100.
            item(key = "readout") { Readout(data, focus ?: (win.end - 1)) }
            item(key = "chart") {
                // The window callback converts back to the visible and tail-offset form read above.
                CandleChart(
                    data, asset, selected, win,
                    { visible = it.visible; end = size - it.end },
                    focus,
                    { cross = it ?: -1 },
                    wide, ema20, ema50, ema200, bands,
                )
            }
            // Each flag is passed with its own setter, so the legend writes the pane's saved
            // toggles directly.
            item(key = "legend") {
                ChartLegend(ema20, { ema20 = it }, ema50, { ema50 = it }, ema200, { ema200 = it }, bands, { bands = it })
            }
            if (data.levels.isNotEmpty()) {
                item(key = "levels") { LevelsCard(data.levels) }
            }
            if (data.recos.isNotEmpty()) {
                item(key = "rt") { RecosHeading() }
                // Index-based keys carry a prefix per section so they cannot collide with keys
                // from the other lists.
                data.recos.forEachIndexed { i, reco ->
                    item(key = "rc$i") { RecoRow(reco) }
                }
            }
            if (data.notes.isNotEmpty()) {
                item(key = "nt") { NotesHeading() }
                item(key = "notes") { NotesCard(data.notes) }
            }
            if (data.backtests.isNotEmpty()) {
                item(key = "bt") { BacktestsHeading() }
                item(key = "bts") { BacktestCard(data.backtests) }
            }
            if (data.studies.isNotEmpty()) {
                item(key = "st") { StudiesHeading() }
                data.studies.forEachIndexed { i, study ->
                    item(key = "s$i") { StudyRow(study) }
                }
            }
            if (data.trace.isNotEmpty()) {
                item(key = "trace") { TraceCard(data) }
            }
        }
        // The footer is added in every branch, including when data is still null.
        item(key = "footer") { ChartFooter(data) }
    }
}

@Composable
fun SymbolHeader(asset: Asset?, selected: String, onChange: (() -> Unit)?, modifier: Modifier = Modifier) {
    Column {
        // The row keeps at least a touch-target height and becomes clickable only when onChange is
        // given, otherwise it is a static header.
        var rowModifier = modifier.fillMaxWidth().heightIn(min = Sizes.touchTarget)
        if (onChange != null) {
            rowModifier = rowModifier.tappable(onChange, shape = Corners.row, role = Role.Button, onClickLabel = "Choose another asset")
        }
        Row(
            rowModifier
                .padding(horizontal = Spacing.gutter)
                .semantics(mergeDescendants = true) { contentDescription = "Asset " + (asset?.name ?: selected) },
            horizontalArrangement = Arrangement.spacedBy(Spacing.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(asset?.name ?: selected, color = palette().text, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppType.title)
                // The second line always starts with the symbol; the price and the daily change
                // are appended, separated by two spaces, only when present.
                val line = buildAnnotatedString {
                    append(selected)
                    asset?.last?.let {
                        append("  ")
                        append(Fmt.price(it))
                    }
                    val change = asset?.change1d
                    if (change != null) {
                        append("  ")
                        // The change is coloured by the tone Tones.change picks for its value.
                        withStyle(SpanStyle(color = toneColor(Tones.change(change)))) {
                            append(Fmt.pct(change))
                        }
                    }
                }
                Text(line, color = palette().textMuted, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppType.body.merge(tab))
            }
            if (onChange != null) {
                // The expand icon appears only on a tappable header and has no description, since
                // the merged row already describes itself.
                AppIcon(ExpandIcon, null, tint = palette().textMuted, size = Sizes.icon)
            }
        }
        val support = asset?.nearestSupport
        val resistance = asset?.nearestResistance
        // The levels line shows only when at least one level is known; with both present they are
        // joined by three spaces.
        if (support != null || resistance != null) {
            Text(
                listOfNotNull(support?.let { "Nearest support " + Fmt.price(it) }, resistance?.let { "resistance " + Fmt.price(it) }).joinToString("   "),
                Modifier.padding(horizontal = Spacing.gutter),
                palette().textMuted,
                maxLines = 2,
                style = AppType.caption.merge(tab),
            )
        }
    }
}

@Composable
private fun Readout(data: ChartData, index: Int) {
    // An index outside the candle list draws nothing instead of throwing.
    val c = data.candles.getOrNull(index) ?: return
    val pairs = ChartMath.readout(data, index)
    Column(
        Modifier.fillMaxWidth().semantics(mergeDescendants = true) {
            // Screen readers get the time label and every label-value pair as one sentence,
            // matching the visible text.
            contentDescription = "Candle " + ChartMath.timeLabel(c.t, data.interval) + ": " +
                pairs.joinToString(", ") { it.first + " " + it.second }
        }
    ) {
        val text = buildAnnotatedString {
            withStyle(SpanStyle(color = palette().text, fontWeight = FontWeight.SemiBold)) {
                append(ChartMath.timeLabel(c.t, data.interval))
            }
            for (pair in pairs) {
                append("   ")
                withStyle(SpanStyle(color = palette().textMuted)) {
                    // The non-breaking space keeps each label attached to its value when the text
                    // wraps.
                    append(pair.first + "\u00a0")
                }
                // Non-breaking spaces keep each value on one line.
                append(pair.second.replace(" ", "\u00a0"))
            }
        }
        Text(text, color = palette().text, overflow = TextOverflow.Ellipsis, maxLines = 3, style = AppType.caption.merge(tab))
    }
}

@Composable
private fun BacktestCard(rows: List<Backtest>) {
    SectionCard {
        // Rows are keyed by position, so state inside a row follows its index rather than the
        // backtest.
        rows.forEachIndexed { i, it ->
            key(i) {
                Row(
                    Modifier.fillMaxWidth().padding(vertical = Spacing.gutter),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.gap),
                ) {
                    Text(Fmt.backtestLine(it), Modifier.weight(1f), palette().text, style = AppType.body.merge(tab))
                    // At most one pill is shown, checked in order: notMeaningful first, then
                    // Fmt.weak on the sample size, then a missing sample size.
                    if (it.notMeaningful) TonePill("Not enough history", Tone.Warn)
                    else if (Fmt.weak(it.n)) TonePill("Weak evidence", Tone.Warn)
                    else if (it.n == null) TonePill("No sample size", Tone.Warn)
                }
                // Dividers go between rows only, never after the last one.
                if (i < rows.lastIndex) Hairline()
            }
        }
    }
}

@Composable
private fun LevelsCard(list: List<Level>) {
    // Each level goes to exactly one side by isSupport; supports are then listed highest price
    // first and resistances lowest price first.
    val (supportLevels, resistanceLevels) = list.partition { it.isSupport }
    val supports = supportLevels.sortedByDescending { it.price }
    val resistances = resistanceLevels.sortedBy { it.price }
    SectionCard {
        LevelList(supports, resistances)
    }
}

@Composable
private fun NotesCard(list: List<Note>) {
    // The notes are shown inside the same card container used by the other sections.
    SectionCard {
        NoteList(list)
    }
}
