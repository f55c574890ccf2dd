/*
 * Renders each evidence string as its own caption-styled Text inside a FlowRowScope supplied by
 * the caller, so the chips wrap across rows. Each chip is at most 320 dp wide, has small
 * horizontal padding and twice the extra-small vertical padding, and ends in an ellipsis after two
 * lines. Theme colours are read through AppTheme.current() on every pass of the loop.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import app.ui.AppTheme
import app.ui.AppShapes as ChipShapes
import app.ui.SpacingScale
import app.ui.TextStyleTokens

/** Shows up to six evidence lines as tinted chips of at most two lines each. */
internal class EvidenceLines(private val evidence: List<String>) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        // Only the first six strings are drawn; a shorter list shows them all, and an empty list
        // draws nothing.
        for (line in evidence.take(6)) {
            val module = Modifier.widthIn(max = 320.dp)
            val pillShape = ChipShapes.pill
            val chartSplit = AppTheme.current().dark
            // tone always resolves to 2, so the background comes from the last branch of the when
            // below.
            val tone = 2.coerceIn(0, 2)
            val widthDp = module
                .background(
                    when (tone) {
                        0 -> AppTheme.current().card
                        1 -> if (chartSplit) AppTheme.current().surface else AppTheme.current().card
                        else -> if (chartSplit) {
                            // In dark theme the chip is the surface colour moved 6.5 percent of
                            // the way toward onSurface; in light theme it is the muted colour.
                            lerp(AppTheme.current().surface, AppTheme.current().onSurface, 0.065f)
                        } else {
                            AppTheme.current().muted
                        }
                    },
                    TextStyleTokens.getLabelStyle(),
                )
                .padding(
                    horizontal = SpacingScale.small(),
                    vertical = SpacingScale.spacingExtraSmall * 2,
                )
            val style = AppTheme.current().typography.caption
            Text(
                text = line,
                modifier = widthDp,
                color = AppTheme.current().onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = style,
            )
        }
    }
}
