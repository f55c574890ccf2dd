/*
 * Draws the right-aligned unrealized profit or loss of a PaperPos: the percentage in bold title
 * style above the signed amount in caption style. Both lines use the color the caller passes in,
 * so the caller alone decides whether a position reads as a gain or a loss.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import `fun`.harshit.keelmoney.markets.data.PaperPos
import app.ui.AppTheme.current as tokens
import app.ui.*

internal class PositionsPanelRowContent(
    private val pos: PaperPos,
    private val color: Color,
    ) {
        @Composable
        operator fun invoke() {
            Column(
                horizontalAlignment = Alignment.End
            ) {
                // Both lines merge Kit.tabular so their digits line up across rows.
                Text(
                    paperPct(pos.uPnlPct),
                    color = color,
                    fontWeight = FontWeight.Bold,
                    style = tokens().type.title.merge(Kit.tabular)
                )
                Text(paperSigned(pos.uPnl), color = color, style = tokens().type.caption.merge(Kit.tabular))
            }
        }
    }
