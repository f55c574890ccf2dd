/*
 * Draws one icon and a single-line caption side by side, both tinted with the same colour so the
 * pair reads as one label.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/** An icon followed by its label, in [color]. */
@Composable
fun ActionLabel(spec: ImageVector, label: String, color: Color, iconSize: Dp, modifier: Modifier = Modifier) {
    // Spacing.xs keeps icon and text apart, and vertical centring keeps the caption level with an
    // icon of any iconSize.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(Spacing.xs), verticalAlignment = Alignment.CenterVertically) {
        showLabelBadge(spec, null, tint = color, size = iconSize)
        // maxLines = 1 keeps a long label on one line, so the row never grows taller than its icon
        // or caption.
        Text(label, color = color, maxLines = 1, style = AppTheme.current().typography.caption)
    }
}
