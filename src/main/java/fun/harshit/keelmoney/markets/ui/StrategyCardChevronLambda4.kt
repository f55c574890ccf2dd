/*
 * Draws a chevron through showLabelBadge, with no second argument and the theme's secondary text
 * colour, rotated by an animated angle.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.AppTheme as ThemeTokens
import app.ui.*

// Chevron icon rotated by the animated angle of the card.
internal class StrategyCardChevronLambda4(
    private val chevron: State<Float>
) {
    @Composable
    operator fun invoke() {
        val icon = AppIcons.chevron()
        showLabelBadge(
            icon,
            null,
            Modifier.graphicsLayer { rotationZ = chevron.value },
            ThemeTokens.current().textSecondary
        )
    }
}
