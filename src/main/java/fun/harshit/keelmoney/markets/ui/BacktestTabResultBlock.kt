/*
 * Builds a legend inside a caller's RowScope from a BtResult. Each name in r.names gets its own
 * small row with a colored badge and a one-line label. One extra muted "holding" entry follows
 * when r.bh has any elements.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import app.ui.actionButton
import app.ui.SpacingScale
import app.ui.AppTheme as UiTheme
import app.ui.*

@Composable
internal fun RowScope.BacktestTabResultBlock(r: BtResult) {
    r.names.forEachIndexed { idx, name ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.small()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            labelText(
                badgeColor = COLORS[idx % COLORS.size],
            )
            Text(name, maxLines = 1, style = UiTheme.current().type.label)
        }
    }
    // The holding entry uses the theme's subtle color for both the badge and the caption, setting
    // it apart from the per-name palette.
    if (r.bh.isNotEmpty()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.small()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            labelText(
                badgeColor = UiTheme.current().subtle,
            )
            Text(
                "holding",
                color = UiTheme.current().subtle,
                style = UiTheme.current().type.caption,
            )
        }
    }
}
