/*
 * Builds a metric's help text from a headline, optional band descriptions and the current band,
 * all joined into one padded Text.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.AppTheme as AppTokens
import app.ui.SpacingScale
import app.ui.*

/** Explanation text for a metric in MetricsPanel, with its bands and current verdict. */
class MetricsPanelVerdictContent(
    private val verdict: Int?,
    private val gl: List<String>?,
    private val label: String,
) {
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        // Only 0, 1 and 2 name a band. Null or any other value leaves out the "Right now" line.
        val band = when (verdict) {
            2 -> "Big"
            1 -> "In between"
            0 -> "Small"
            else -> null
        }
        // Entry 0 of gl is the headline. Without gl, the metric's label is used.
        val headline = gl?.get(0) ?: label
        // A non-null gl is read at indices 1 to 3, so it needs four entries. An empty entry 1
        // drops all three band lines.
        val keyFacts = if (gl != null && gl[1].isNotEmpty()) {
            "\nSmall: ${gl[1]}\nIn between: ${gl[2]}\nBig: ${gl[3]}"
        } else {
            ""
        }
        val currentRead = if (band != null) "\nRight now: $band" else ""
        // For gl = ["Win rate", "<40%", "40–60%", ">60%"] and verdict 1, the body is "Win rate",
        // then "Small: <40%", "In between: 40–60%", "Big: >60%" and "Right now: In between", each
        // on a new line.
        val body = headline + keyFacts + currentRead
        val y = AppTokens.current().typography
        // The padding order is start, top, end, bottom, so only the leading inset and the gap
        // below are set.
        Text(
            text = body,
            modifier = Modifier.padding(SpacingScale.inset, 0.dp, 0.dp, SpacingScale.gap),
            color = AppTokens.current().mutedText,
            style = y.paperPanelValue,
        )
    }
}
