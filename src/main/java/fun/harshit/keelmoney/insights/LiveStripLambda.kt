/*
 * Draws the live market-reaction strip: a title row with a gradient marker, then one equal-width
 * column per LiveReaction. Each column shows the reaction's single change when present, followed
 * by up to four ordered per-window values. Colours come from Tones.change through toneColor. The
 * screen-reader text for each column is built separately from the visible Texts and does not match
 * them exactly.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import app.ui.gradientBox
import app.ui.AppTheme
import app.ui.SpacingScale

internal class LiveStripLambda(
    private val live: List<LiveReaction>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The title takes all remaining width, which pushes the gradient box to the trailing edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Market reaction so far",
                modifier = Modifier.weight(1f),
                color = AppTheme.current().onSurface,
                style = AppTheme.typography.title
            )
            gradientBox(AppTheme.current().primary, Modifier)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = SpacingScale.sm),
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.sm)
        ) {
            // Every reaction gets weight 1f, so with four reactions each column gets a quarter of
            // the row, and more reactions narrow every column.
            live.forEach { reaction ->
                Column(
                    modifier = Modifier.weight(1f).semantics(mergeDescendants = true) {
                        // Prefer the single move; otherwise read out the per-window reactions
                        val detail = reaction.single?.let { Fmt.pct(it) }
                            ?: Fmt.orderedReactions(reaction.values).joinToString(", ") { (label, value) -> "${Fmt.reactionLabel(label)} ${Fmt.reactionText(label, value)}" }
                        // The spoken text uses either the single move or the full list of values,
                        // while the visible column can show both, and it is not capped at four.
                        contentDescription = "${reaction.label}: ${detail}"
                    },
                    verticalArrangement = Arrangement.spacedBy(SpacingScale.xs)
                ) {
                    Text(
                        text = reaction.label,
                        color = AppTheme.current().onSurfaceVariant,
                        style = AppTheme.typography.label
                    )
                    // The single change sits above the per-window lines and is coloured by its own
                    // sign through Tones.change.
                    reaction.single?.let {
                        Text(
                            text = Fmt.pct(it),
                            color = toneColor(Tones.change(it)),
                            maxLines = 1,
                            style = AppTheme.typography.figure.merge(tab)
                        )
                    }
                    // Only the first four values after ordering are drawn, each kept to one line
                    // and ellipsised rather than wrapped.
                    Fmt.orderedReactions(reaction.values).take(4).forEach { (label, value) ->
                        Text(
                            text = "${Fmt.reactionLabel(label)} ${Fmt.reactionText(label, value)}",
                            color = toneColor(Tones.change(value)),
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            style = AppTheme.typography.caption.merge(tab)
                        )
                    }
                }
            }
        }
    }
}
