package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import app.ui.AppContainer
import app.ui.ExpandableSection
import app.ui.ListItem
import app.ui.animatedModifier
import app.ui.chipPaddingH
import app.ui.chipPaddingV
import app.ui.chipShape
import app.ui.dotShape
import app.ui.dotSize
import app.ui.lineGap
import app.ui.motionEasing
import app.ui.readableColor
import app.ui.reduceMotion
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperPos
import `fun`.harshit.keelmoney.markets.data.PaperStrategy

/** A small pill tinted with [color]. */
@Composable
private fun SmallChip(label: String, color: Color) {
    Text(
        label,
        Modifier
            .background(color.copy(alpha = 0.16f), chipShape)
            .padding(horizontal = chipPaddingH, vertical = chipPaddingV),
        readableColor(color),
        style = AppContainer.theme().typography.label.merge(Kit.tabular),
    )
}

@Composable
private fun PlotsPanel(strategy: PaperStrategy) {
    // With no plots the panel is skipped entirely, while the positions panel always shows, even
    // when flat.
    if (strategy.plots.isEmpty()) return
    Panel(animatedModifier(Modifier)) {
        ExpandableSection("Strategy plots", subtitle = "Lines the strategy draws itself (ctx.plot)")
        for ((index, plot) in strategy.plots.withIndex()) {
            // The color tracks the list position, so two lines of the same kind still differ.
            key(plot.name + index) {
                // Series colors start at index 1 and wrap, so with 4 colors the fourth plot (index
                // 3) takes color 0.
                PlotFold(
                    strategy.id,
                    plot,
                    AppContainer.theme().series[(index + 1) % AppContainer.theme().series.size],
                    strategy.plots.size > 2,
                )
            }
        }
    }
}

@Composable
private fun PositionsPanel(strategy: PaperStrategy) {
    Panel(animatedModifier(Modifier)) {
        ExpandableSection(
            "Open positions",
            subtitle = if (strategy.positions.isEmpty()) "Flat right now" else "${strategy.positions.size} open",
        )
        // Net delta, with its share of equity and gamma/theta when they are known.
        Paper.deltaOf(strategy)?.let { d ->
            val shareOfBook = d.second?.let { "${" (" + paperPct1(it)} of equity)" } ?: ""
            // %.4g keeps four significant digits (1234.56 shows as 1235) and uses the default
            // locale's decimal separator.
            val gamma = strategy.gamma?.let { "   gamma ${"%.4g".format(it)}" } ?: ""
            val theta = strategy.theta?.let { "   theta ${"%.4g".format(it)}" } ?: ""
            // A missing share, gamma or theta becomes an empty string, so the line can shrink to
            // just the net delta. The whole line is skipped when deltaOf gives null.
            Text(
                "Net delta ${paperSigned(d.first)}$shareOfBook$gamma$theta",
                Modifier.padding(bottom = lineGap),
                AppContainer.theme().muted,
                style = AppContainer.theme().typography.label.merge(Kit.tabular),
            )
        }
        strategy.positions.forEach { pos ->
            key(pos.symbol + pos.since) {
                val color = paperColor(pos.uPnl)
                // The "since" part appears only when since is above 0. In the fallback, a long 2
                // at mark 150 shows delta +300, and a mark of 0 falls back to the entry price.
                ListItem(
                    "${pos.symbol}  ${pos.side.lowercase()}  ${qtyText(pos.qty)}",
                    null,
                    "in ${paperPx(pos.entryPrice)}  now ${paperPx(pos.markPrice)}" +
                        (if (pos.since > 0) "  ·  ${paperSince(pos.since)}" else "") +
                        // Without a reported delta, fall back to the signed notional at the mark (or entry).
                        "  ·  delta ${paperSigned(pos.delta ?: (if (pos.isLong) 1.0 else -1.0) * pos.qty *
                            (if (pos.markPrice > 0) pos.markPrice else pos.entryPrice))}",
                    trailing = { SmallChip(paperSigned(pos.uPnl), color) },
                )
            }
        }
    }
}

@Composable
internal fun PosPill(pos: PaperPos) {
    // The pill is colored by percent P&L, while panel rows are colored by absolute P&L.
    val pct = pos.uPnlPct
    val color = paperColor(pct)
    Text(
        "${paperBase(pos.symbol)} ${pos.side.lowercase()} ${paperPct1(pct)}",
        Modifier
            .background(color.copy(alpha = 0.16f), chipShape)
            .padding(horizontal = chipPaddingH, vertical = chipPaddingV),
        readableColor(color),
        style = AppContainer.theme().typography.label.merge(Kit.tabular),
    )
}

@Composable
internal fun StatusDot(state: String) {
    // Any state other than "running" or "error" gets the muted dot.
    when (state) {
        "running" -> if (reduceMotion()) {
            Spacer(Modifier.size(dotSize).background(AppContainer.theme().positive, dotShape))
        } else {
            // A running strategy's dot pulses between faint and full.
            val pulse by rememberInfiniteTransition("live").animateFloat(
                0.25f,
                1.0f,
                infiniteRepeatable(tween(800, easing = motionEasing), RepeatMode.Reverse),
                "a",
            )
            // Reading pulse inside the graphicsLayer lambda applies alpha in the layer phase, so
            // the pulse does not recompose the dot every frame.
            Spacer(
                Modifier
                    .size(dotSize)
                    .graphicsLayer { alpha = pulse }
                    .background(AppContainer.theme().positive, dotShape)
            )
        }
        "error" -> Spacer(Modifier.size(dotSize).background(AppContainer.theme().negative, dotShape))
        else -> Spacer(Modifier.size(dotSize).background(AppContainer.theme().muted, dotShape))
    }
}
