/*
 * Draws the chevron icon in the muted theme colour as a badge, rotated by the angle held in the
 * given float state.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import app.ui.AppTheme
import app.ui.chevronIcon
import app.ui.showLabelBadge

@Composable
internal fun ChevronContent(chevron: State<Float>) {
    val slot = chevron
    // The state is read inside the graphicsLayer block, so a changing angle updates the layer's
    // rotation during drawing without recomposing the badge.
    showLabelBadge(
        chevronIcon(),
        null,
        modifier = Modifier.graphicsLayer { rotationZ = slot.value },
        tint = AppTheme.current().muted,
    )
}
