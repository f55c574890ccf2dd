/*
 * Shows one leg's signed P&L in colour c. When the strategy total is non-zero, it adds that leg's
 * share of the total as a whole percent.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.ui.AppTheme as AppTokens
import kotlin.math.abs
import app.ui.*

/** Per-leg P&L summary in LegsPanel, with its share of the strategy total. */
class LegsPanelSummary(
    private val banked: Double,
    private val openP: Double,
    private val c: Color,
    private val total: Double,
) {
    @Composable
    operator fun invoke() {
        // Leg P&L is realised plus open, for example banked 30 and openP 20 give 50.
        val legPnl = banked + openP
        val s = paperSigned(legPnl)
        val y = AppTokens.current().typography
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                s,
                color = c,
                fontWeight = FontWeight.SemiBold,
                style = y.paperCaption.merge(Kit.tabular),
            )
            // With a zero total the share line is left out, so there is no Infinity or NaN
            // percentage.
            if (total != 0.0) {
                // Dividing by abs(total) keeps the leg's own sign: a leg at 50 against a total of
                // -200 reads "25% of total", and a leg at -50 against 200 reads "-25% of total".
                // "%.0f" rounds to a whole number.
                val sh = "%.0f".format(legPnl / abs(total) * 100) + "% of total"
                Text(
                    sh,
                    color = AppTokens.current().mutedText,
                    style = AppTokens.current().typography.paperMeta.merge(Kit.tabular),
                )
            }
        }
    }
}
