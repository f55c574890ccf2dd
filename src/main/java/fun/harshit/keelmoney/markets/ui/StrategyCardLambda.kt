/*
 * Draws the body of one paper-strategy card inside the caller's column. It has a header with a
 * status dot, title, subtitle, mode chip and fold button, then an optional chip row, a figures
 * row, and a stats part that folds away. The fold state is a MutableState shared with the caller:
 * the button flips it and writes it to the store under foldKey. The chevron angle and the
 * last-move direction come from the caller and are only read here.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.MarketsStore
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import app.ui.ComposeHelpers.AnimatedNumberText as AnimatedAmount
import app.ui.AppTheme.Banner as IconAction
import app.ui.labelText as Pill
import app.ui.Spacing.medium as columnGap
import app.ui.RenderParams.createSpec as fadeMotion
import app.ui.Spacing.small as gap
import app.ui.Spacing.extraSmall as lineGap
import app.ui.RenderParams.primarySpec as sizeMotion
import app.ui.AppTheme.current as tokens
import app.ui.*

/**
 * Body of a strategy card: header row, leg chips, equity and P&L row,
 * and the detail part that folds away.
 */
internal class StrategyCardLambda(
    private val strategy: PaperStrategy,
    private val folded: MutableState<Boolean>,
    private val store: MarketsStore,
    private val foldKey: String,
    private val chevron: State<Float>,
    private val up: Boolean?
) {
    // The caller's ColumnScope is needed because the AnimatedVisibility at the end is the
    // column-scoped overload; the opt-in covers FlowRow.
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(Modifier.fillMaxWidth()) {
            Box(Modifier.padding(top = gap, end = gap)) {
                StatusDot(strategy.status)
            }
            // Weight 1 gives the text column all the width left after the mode chip and fold
            // button, so a long title wraps here instead of pushing them out.
            Column(Modifier.weight(1f)) {
                // The version, when set, follows the name after a space.
                val title = strategy.name +
                    if (strategy.version.isBlank()) "" else " ${strategy.version}"
                Text(title, style = tokens().type.title)
                // Blank parts are dropped before joining, so no empty separators appear. With a
                // blank exchange, the three remaining parts get two separators. Symbols are first
                // joined with single spaces.
                Text(
                    listOf(statusWord(strategy.status), strategy.exchange, strategy.symbols.joinToString(" "), strategy.interval)
                        .filter { it.isNotBlank() }
                        .joinToString("  ·  "),
                    color = tokens().muted,
                    style = tokens().type.caption
                )
            }
            // The mode is upper-cased for the chip, but its colour comes from modeColor on the raw
            // mode.
            Pill(strategy.mode.uppercase(), Modifier.padding(start = gap, top = lineGap), modeColor(strategy.mode))
            // Toggling the fold also stores it under foldKey.
            IconAction(
                onClick = remember(folded, store, foldKey) {
                    { folded.value = !folded.value; store.kvPut(foldKey, if (folded.value) "1" else "0") }
                },
                label = (if (folded.value) "Unfold " else "Fold ") + strategy.name,
                color = tokens().muted,
                content = {
                Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null, modifier = Modifier.rotate(chevron.value))
            })
        }
        // A single-leg strategy with a blank execution gets no chip row at all.
        val legs = Paper.legsOf(strategy)
        // For example, one leg with execution set gives the execution chip and one symbol chip.
        // Two legs with a blank execution give only the two symbol chips.
        if (!strategy.execution.isNullOrBlank() || legs.size > 1) {
            FlowRow(
                Modifier.padding(top = gap),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalArrangement = Arrangement.spacedBy(lineGap)
            ) {
                if (strategy.execution.isNotBlank()) Pill(strategy.execution, Modifier, tokens().muted)
                legs.forEach { Pill(it.symbol, Modifier, tokens().muted) }
            }
        }
        // The figures column and the sparkline each take weight 1, so they split the width in
        // half. Bottom alignment lines the spark up with the last text line.
        Row(
            Modifier.fillMaxWidth().padding(top = lineGap),
            horizontalArrangement = Arrangement.spacedBy(columnGap),
            verticalAlignment = Alignment.Bottom
        ) {
            Column(Modifier.weight(1f)) {
                // Equity is passed as a Float for the animation and turned back into a Double only
                // to format each frame. The formatter is remembered, so the same lambda is passed
                // on every recomposition.
                AnimatedAmount(
                    strategy.equity.toFloat(),
                    style = tokens().type.figure,
                    format = remember { { f: Float -> paperMoney(f.toDouble()) } }
                )
                // Running P&L, with an arrow for the last move when known.
                val dir = when (up) { true -> "▲ "; false -> "▼ "; else -> "" }
                // When up is null no arrow is shown. The colour follows the sign of the total P&L,
                // not the last move.
                Text(
                    dir + paperSigned(strategy.pnl) + "  " + paperPct(strategy.pnlPct),
                    color = paperColor(strategy.pnl),
                    style = tokens().type.body.merge(Kit.tabular)
                )
                // The today line appears only when pnlToday is non-null.
                strategy.pnlToday?.let {
                    Text(
                        "today ${paperSigned(it)}",
                        color = tokens().muted,
                        style = tokens().type.small.merge(Kit.tabular)
                    )
                }
            }
            // Equity sparkline.
            PaperSpark(strategy.spark, Modifier.weight(1f))
        }
        // The stats and positions part is shown only while unfolded. It fades in over 200 and out
        // over 120.
        scope.AnimatedVisibility(
            visible = !folded.value,
            enter = expandVertically(sizeMotion()) + fadeIn(fadeMotion(200)),
            exit = shrinkVertically(sizeMotion()) + fadeOut(fadeMotion(120))
        ) {
            // Builds the stats part from the same strategy inside the visibility block's scope, so
            // it is composed only while it is visible or animating out.
            StrategyCardStatsLambda(strategy)(this)
        }
    }
}
