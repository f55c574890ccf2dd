/*
 * Renders the history card body: each row in shown gets a date line, an actual-versus-compare
 * caption, an optional surprise pill and a reaction grid. Rows are separated by hairlines. The
 * shared all flag drives a toggle button that reads the full rows list only for its count.
 * Flipping all is how the caller is expected to switch between a short and a full list passed in
 * as shown.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import app.ui.actionButton
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.SpacingScale

/**
 * rows is the full history and shown is the part currently drawn, while wide picks the reaction
 * grid width.
 */
internal class HistoryCardLambda(
    private val shown: List<HistoryRow>,
    private val rows: List<HistoryRow>,
    private val all: MutableState<Boolean>,
    private val unit: String?,
    private val wide: Boolean
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        shown.forEachIndexed { index, row ->
            key(row.date) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = SpacingScale.md).semantics(mergeDescendants = true) {
                        // Fmt.fig returning null, such as when there is no actual figure, is read
                        // out as "n/a", the same fallback the visible caption uses.
                        val actual = Fmt.fig(row.actual, unit) ?: "n/a"
                        val compare = figureCompare(row, unit)
                        val surprise = Fmt.classLabel(row.surpriseClass)
                        // A null surprise label leaves an empty slot before the period, and
                        // reactions are read in Fmt.orderedReactions order as "label text" pairs
                        // joined by commas.
                        contentDescription = "${Fmt.dayLabel(row.date) ?: row.date}: actual $actual, $compare, ${surprise ?: ""}. ${Fmt.orderedReactions(row.reactions).joinToString(", ") { (label, value) -> "${Fmt.reactionLabel(label)} ${Fmt.reactionText(label, value)}" }}"
                    },
                    verticalArrangement = Arrangement.spacedBy(SpacingScale.md)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(SpacingScale.sm),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weighted column takes the space left after the pill, so long
                        // captions wrap within it.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = Fmt.dayLabel(row.date) ?: row.date,
                                color = AppTheme.current().onSurface,
                                maxLines = 1,
                                style = AppTheme.typography.body.copy(fontWeight = FontWeight.SemiBold)
                            )
                            Text(
                                text = "Actual ${Fmt.fig(row.actual, unit) ?: "n/a"}   ${figureCompare(row, unit)}",
                                color = AppTheme.current().onSurfaceVariant,
                                maxLines = 2,
                                style = AppTheme.typography.caption.merge(tab)
                            )
                        }
                        // The pill is drawn only when Fmt.classLabel gives a label for the
                        // surprise class.
                        Fmt.classLabel(row.surpriseClass)?.let { TonePill(it, Fmt.classTone(row.surpriseClass)) }
                    }
                    // Wide layouts lay reactions out seven per row and narrow ones four per row.
                    ReactionGrid(row.reactions, columns = if (wide) 7 else 4)
                }
                // Divider between entries, not after the last one
                if (index < shown.lastIndex) Hairline()
            }
        }
        // The toggle exists only above six rows: with 7 rows it reads "Show all 7" and, once
        // pressed, "Show fewer".
        if (rows.size > 6) {
            actionButton(
                text = if (all.value) "Show fewer" else "Show all ${rows.size}",
                onClick = { all.value = !all.value },
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Ghost
            )
        }
    }
}
