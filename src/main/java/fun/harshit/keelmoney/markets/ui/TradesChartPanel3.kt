/*
 * Draws the trades chart card from state objects it is handed, and writes every picker tap and
 * chart gesture straight back into them: the span, the scroll offset in backState, the retry
 * counter, the chosen symbol and the picked candle. The chart and error states decide whether the
 * card shows an error with retry, a loading shimmer, an empty message or the chart itself. Chart
 * gestures go through remembered lambdas that clamp and translate them into those state changes.
 * Under the chart come a legend and a detail line for the picked trade, the picked candle, or a
 * how-to hint.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ui.ComposeHelpers.ErrorState
import app.ui.OptionList
import app.ui.Dimens.rowMinHeight as RowHeight
import app.ui.SectionHeader
import app.ui.Spacing.medium as SpacingBlock
import app.ui.Spacing.small as SpacingItem
import app.ui.Spacing.extraSmall as SpacingLine
import app.ui.TextLabel
import app.ui.AppTheme.ThemedContainer
import app.ui.AppTheme.current as appTheme
import app.ui.ComposeHelpers.renderShimmerBarList
import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.PaperChart
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import `fun`.harshit.keelmoney.markets.data.PaperPlot
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import app.ui.*

/**
 * Body of the trades chart card: a header, the leg's profit line, symbol and span pickers, then
 * the candle chart with its legend and the picked trade or candle underneath.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.TradesChartPanelBody(
    leg: PaperLeg?,
    symbol: String,
    interval: String,
    trades: List<PaperTrade>,
    syms: List<String>,
    fixed: String?,
    spanState: MutableIntState,
    backState: MutableIntState,
    retryState: MutableIntState,
    cs: List<Candle>,
    markers: List<PaperTrade>,
    overlays: List<Pair<PaperPlot, Color>>,
    from: Int,
    to: Int,
    selTrade: String?,
    selCandle: MutableState<Int?>,
    onPick: (String?) -> Unit,
    m: Int,
    compact: Boolean,
    symbolState: MutableState<String?>,
    chartState: MutableState<PaperChart?>,
    cerrState: MutableState<String?>,
) {
    SectionHeader(
        title = if (leg != null) legChip(leg) else "Entries and exits",
        subtitle = if (symbol.isNotBlank()) "$symbol  ·  $interval" else null,
    )
    // Profit line for the leg: banked plus open, and how many trades.
    if (leg != null) {
        // legStats is unpacked as banked, open and count for this symbol; the colour follows the
        // total, so banked 12.5 and open -2.5 print and colour as 10.
        val (banked, open, count) = legStats(trades, symbol)
        val total = banked + open
        Text(
            "Profit ${paperSigned(total)}" +
                "  ·  banked ${paperSigned(banked)}, open ${paperSigned(open)}" +
                "  ·  $count trades",
            modifier = Modifier.padding(bottom = SpacingBlock),
            color = paperColor(total),
            style = appTheme().typography.chartAxis.merge(Kit.tabular),
        )
    }
    // The symbol picker appears only when there is more than one symbol and none is fixed. Picking
    // one also zeroes backState, so the new symbol opens at offset zero rather than at the old
    // symbol's scroll position.
    if (syms.size > 1 && fixed == null) {
        ThemedContainer(modifier = Modifier.padding(bottom = SpacingBlock)) {
            OptionList(
                options = syms.map { it to it },
                selected = symbol,
                onSelect = { s: String ->
                    symbolState.value = s
                    backState.intValue = 0
                },
            )
        }
    }
    // Span in candles; "0" shows them all.
    val spanOptions = listOf(
        Pair("50", "50"),
        Pair("100", "100"),
        Pair("200", "200"),
        Pair("0", "All"),
    )
    // The span int is turned into a string so it can match the option keys; a span of 0 selects
    // "All".
    val span = spanState.intValue.toString()
    // toInt cannot fail here because every option key is numeric. Changing the span also zeroes
    // the scroll offset.
    val setSpan: (String) -> Unit = { s: String ->
        spanState.intValue = s.toInt()
        backState.intValue = 0
    }
    OptionList(
        options = spanOptions,
        selected = span,
        onSelect = setSpan,
        modifier = Modifier.padding(bottom = SpacingBlock),
    )
    val chart = chartState.value
    when {
        // A null chart with an error shows the error; a null chart without one is treated as still
        // loading. Retry only bumps the counter, and whatever holds that state must react to it.
        chart == null -> if (cerrState.value != null) {
            ErrorState(
                message = cerrState.value ?: "",
                onRetry = { retryState.intValue = retryState.intValue + 1 },
                title = "The chart did not load",
            )
        } else {
            renderShimmerBarList(barCount = 1, barHeightDp = RowHeight * 4)
        }
        // The chart has loaded but has no candles to draw.
        cs.isEmpty() -> TextLabel("No candles yet for $symbol.")
        else -> {
            val pickSelCandle = selCandle.value
            val markoverlays = overlays
            // Tapping the picked trade again clears it.
            val onMarker = remember(selCandle, onPick, selTrade) {
                { id: String ->
                    selCandle.value = null
                    // Picking a marker always clears any picked candle, and tapping the trade that
                    // is already highlighted sends null, which unpicks it.
                    onPick(if (id == selTrade) null else id)
                }
            }
            val onCandle = remember(selCandle, onPick) {
                { idx: Int? ->
                    selCandle.value = idx
                    // A candle pick clears the picked trade, but a null pick clears only the
                    // candle and leaves the trade as it was.
                    if (idx != null) {
                        onPick(null)
                    }
                }
            }
            // The offset stays between 0 and cs.size - m. With 300 candles, m 100, offset 190 and
            // d 20, the sum of 210 is clamped to 200. maxOf keeps the range valid when m exceeds
            // the candle count.
            val onScroll = remember(backState, cs, m) {
                { d: Int ->
                    backState.intValue = (backState.intValue + d).coerceIn(0, maxOf(0, cs.size - m))
                }
            }
            // Zooming keeps at least 20 candles; reaching every candle switches to "All".
            val onZoom = remember(m, cs, spanState) {
                { f: Float ->
                    val next = (m / f).toInt().coerceIn(minOf(20, cs.size), cs.size)
                    // With m 100, f 2 gives 50 candles. With 300 candles, f 0.25 gives 400, which
                    // is clamped to 300 and stored as 0, meaning "All". The lower bound drops to
                    // cs.size when there are fewer than 20 candles. The state is written only when
                    // the count actually changes, and zooming leaves the offset alone.
                    if (next != m) {
                        spanState.intValue = if (next >= cs.size) 0 else next
                    }
                }
            }
            val onReset = remember(spanState, backState) {
                {
                    // Reset goes back to a 200-candle span at offset zero.
                    spanState.intValue = 200
                    backState.intValue = 0
                }
            }
            PaperCandleChart(
                candles = cs,
                markers = markers,
                overlays = markoverlays,
                from = from,
                to = to,
                highlight = selTrade,
                picked = pickSelCandle,
                onPickMarker = onMarker,
                onPickCandle = onCandle,
                onScroll = onScroll,
                onZoom = onZoom,
                onReset = onReset,
                heightDp = if (compact) 220 else 300,
            )
            // Gets the same candles, markers and window as the chart above it.
            PaperPositionStep(cs, markers, from, to)
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = SpacingLine),
                horizontalArrangement = Arrangement.spacedBy(SpacingItem),
                verticalArrangement = Arrangement.spacedBy(SpacingLine),
            ) {
                // With any live fill, paper and live fills are told apart; otherwise trades are
                // coloured by outcome.
                val real = markers.any { it.real != null }
                // A single marker with a live fill switches the whole legend to the paper versus
                // live scheme.
                if (real) {
                    LegendDot(appTheme().negative, "paper fill")
                    LegendDot(appTheme().positive, "live fill")
                } else {
                    LegendDot(appTheme().positive, "won")
                    LegendDot(appTheme().negative, "lost")
                    LegendDot(appTheme().info, "open")
                }
                // One dot per overlay plot, in the overlay's colour.
                for (pair in overlays) {
                    // Each overlay pairs a plot with its colour, so the legend label is the plot's
                    // name.
                    val plot = pair.first
                    LegendDot(pair.second, plot.name)
                }
            }
            // A picked trade takes precedence over a picked candle. getOrNull returns null when
            // the stored index is outside the current candle list, for example after a change of
            // symbol, and then no candle row is drawn.
            val picked = markers.firstOrNull { it.id == selTrade }
            val pickedCandle = selCandle.value?.let { cs.getOrNull(it) }
            when {
                // Tapping the trade card unpicks the trade.
                picked != null -> TradeCard(picked, onClick = { onPick(null) })
                pickedCandle != null -> Text(
                    text = "${paperTime(pickedCandle.t)}   O ${paperPx(pickedCandle.o)}" +
                        "  H ${paperPx(pickedCandle.h)}  L ${paperPx(pickedCandle.l)}" +
                        "  C ${paperPx(pickedCandle.c)}",
                    modifier = Modifier.padding(top = SpacingBlock),
                    style = appTheme().typography.chartAxis.merge(Kit.tabular),
                )
                else -> TextLabel(
                    text = "Triangle up = in, triangle down = out, joined by a line: green won, red lost, blue still open. " +
                        "Tap one for the trade.",
                    modifier = Modifier.padding(top = SpacingBlock),
                )
            }
            // The chart's note is shown below everything else, and only when it is present.
            val findings = chart.note
            if (findings != null) {
                TextLabel(
                    text = findings,
                    modifier = Modifier.padding(top = SpacingLine),
                )
            }
        }
    }
}
