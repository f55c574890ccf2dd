/*
 * Renders the back face of the insights tile as a column built from a possibly null Overview. The
 * column can show the first opportunity, the first risk, the regime label with an optional
 * confidence, and a data-as-of caption, each only when its value is present. The header callback
 * sets the shared flipped state to false. The front side sets that same MutableState to true, so
 * the two classes toggle each other through it. With no overview, a placeholder line is added
 * under the header.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.AppTheme as Palette
import app.ui.SpacingScale

/** Back side of the flippable insights tile: top opportunity, top risk, regime and data freshness. */
internal class InsightsTileBack(
    private val flipped: MutableState<Boolean>,
    private val overview: Overview?,
) {
    /**
     * Calling the instance inside composition emits the column; overview is fixed at construction,
     * so a different overview needs a new instance.
     */
    @Composable
    operator fun invoke() {
        run {
            Column(
                modifier = Modifier.fillMaxWidth(
                    1f
                ),
                verticalArrangement = Arrangement.spacedBy(
                    SpacingScale.stackGap
                ),
            ) {
                // This is the only place this side writes flipped, and it clears it; the front
                // header callback sets the same state to true.
                val flippedFn = { flipped.value = false }
                // Null goes where the front passes the regime, and true where the front passes
                // flipped.value.
                run { TileHeader("Insights, more", null, true, flippedFn) }
                run {
                    run {
                        // Only the first opportunity is shown; a null overview, a null list or an
                        // empty list all skip the line.
                        val topOpportunity = overview?.opportunities?.firstOrNull()
                        if (topOpportunity != null) {
                            TileLine(
                                "Top opportunity",
                                topOpportunity.title,
                                Palette.colors().positive
                            )
                        }
                    }
                    run {
                        // Follows the same rule as the opportunity: only the first risk is shown,
                        // and the line is left out when the list is missing or empty.
                        val topRisk = overview?.risks?.firstOrNull()
                        if (topRisk != null) {
                            TileLine("Top risk", topRisk.title, Palette.colors().negative)
                        }
                    }
                    run {
                        val regime = overview?.regime
                        if (regime != null) {
                            val label = Tones.regimeLabel(regime.name)
                            val fmtConfidence = Fmt.confidence(regime.confidence)
                            // When Fmt.confidence yields null, the suffix is dropped, giving
                            // "Regime " plus the label with no trailing comma.
                            val confidenceText =
                                if (fmtConfidence == null) "" else ", confidence " + fmtConfidence
                            Text(
                                text = "Regime " + label + confidenceText,
                                color = Palette.colors().textMuted,
                                style = AppTheme.themeColors.body,
                            )
                        }
                    }
                }
                // This is computed even when overview is null, in which case null is passed to
                // Fmt.dataAsOf; the caption appears only if that call returns non-null.
                val fmtDataAsOf = Fmt.dataAsOf(overview?.meta?.dataAsOf)
                run {
                    fmtDataAsOf?.let {
                        Text(
                            text = "Data as of $fmtDataAsOf",
                            color = Palette.colors().textMuted,
                            style = AppTheme.themeColors.caption.merge(tab),
                        )
                    }
                }
                // When nothing is loaded, the opportunity, risk and regime lines above all drop
                // out, leaving this placeholder.
                if (overview == null) {
                    Text(
                        text = "Nothing loaded yet.",
                        color = Palette.colors().textMuted,
                        style = AppTheme.themeColors.body,
                    )
                }
            }
        }
    }
}
