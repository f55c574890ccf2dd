/*
 * Renders the current backtest message below the canvas. The text gets the positive colour only
 * when it is exactly "Saved." or starts with "Loaded"; every other text gets the negative colour.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.SpacingScale
import app.ui.*

@Composable
internal fun MessageText(dep: StrategyComposeDeps) {
    val s = dep.state
    // An empty message still gets the negative colour and the padding.
    Text(
        s.backtestMessage.value,
        Modifier.padding(horizontal = SpacingScale.pageHorizontal, vertical = SpacingScale.pageVertical),
        color = if (s.backtestMessage.value == "Saved." || s.backtestMessage.value.startsWith("Loaded"))
            AppTheme.current().positive else AppTheme.current().negative,
        style = AppTheme.current().typography.small,
    )
}
