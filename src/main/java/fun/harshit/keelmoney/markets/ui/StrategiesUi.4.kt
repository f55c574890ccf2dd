package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import `fun`.harshit.keelmoney.markets.data.PaperTrade

@Composable
private fun TradeRow(trade: PaperTrade, highlighted: Boolean, onClick: () -> Unit) {
    val finished = !trade.open
    // Open trades use the primary color because their pnl can still change; closed ones are
    // colored by pnl.
    val accent = if (finished) paperColor(trade.pnl) else appTheme.primary
    // Keyed by trade id, so the expanded flag resets to collapsed whenever this row shows a
    // different trade.
    var expanded by remember(trade.id) { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().rowStyle()) {
        // Exit time and price read "open" and "-" until the trade closes. A null real flag omits
        // the LIVE/PAPER label, and zero fills or an empty tag add nothing.
        ExpandableSection(
            title = "${paperBase(trade.symbol)} ${trade.side.lowercase()}  " +
                "${paperTime(trade.tEntry)} → ${if (finished) paperTime(trade.tExit) else "open"}",
            modifier = if (highlighted)
                Modifier.background(appTheme.highlight.copy(alpha = 0.14f), containerShape)
            else Modifier,
            subtitle =
                "" +
                (trade.real?.let { if (it) "LIVE  ·  " else "PAPER  ·  " } ?: "") +
                "in ${paperPx(trade.entry)}  out ${if (finished) paperPx(trade.exit) else "-"}  " +
                "qty ${qtyText(trade.qty)}  fees ${"%.2f".format(trade.fees)}" +
                (if (trade.fillCount > 0) "  ·  ${trade.fillCount} fills" else "") +
                (if (!trade.tag.isNullOrEmpty()) "  ·  ${trade.tag}" else ""),
            trailing = {
                Column(horizontalAlignment = Alignment.End) {
                    // Amount and percentage share the accent so both read as the same gain or
                    // loss.
                    Text(
                        paperSigned(trade.pnl),
                        style = appTheme.typography.body2.merge(Kit.tabular),
                        fontWeight = FontWeight.Bold,
                        color = accent,
                    )
                    Text(
                        paperPct(trade.pnlPct),
                        style = appTheme.typography.caption.merge(Kit.tabular),
                        color = accent,
                    )
                }
            },
            onClick = {
                // Only trades with child fills can be expanded
                if (trade.fills.isNotEmpty()) expanded = !expanded
                onClick()
            },
        )
        // Also requires fills, so the section hides if fills become empty while expanded is still
        // true.
        AnimatedVisibility(
            visible = expanded && trade.fills.isNotEmpty(),
            enter = expandVertically(motionSpring()) + fadeIn(motionTween(200)),
            exit = shrinkVertically(motionSpring()) + fadeOut(motionTween(120)),
        ) {
            Column(modifier = Modifier.padding(start = spacingInset, bottom = spacingGap)) {
                Text(
                    "Child fills",
                    style = appTheme.typography.caption,
                    color = appTheme.onSurface,
                )
                trade.fills.forEach { fill ->
                    Text(
                        paperTime(fill.t) + "   " + qtyText(fill.qty) + " @ " + paperPx(fill.price),
                        style = appTheme.typography.micro.merge(Kit.tabular),
                    )
                }
            }
        }
    }
}
