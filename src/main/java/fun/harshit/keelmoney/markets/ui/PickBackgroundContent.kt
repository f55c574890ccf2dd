/*
 * Draws a square selection cell that shows whether an item is chosen for comparison, driven only
 * by the on flag. The fill colour animates in, while the outline colour and the check mark switch
 * at once. The state is also given to accessibility services as a spoken description.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import app.ui.AppTheme
import app.ui.Sizes.leadingSize as Cell
import app.ui.AppShapes.small as ChipShape
import app.ui.showLabelBadge as Glyph
import app.ui.AppIcons
import app.ui.HairlineThickness as Hairline
import app.ui.Dimens.iconSize as IconSmall
import app.ui.RenderParams.createSpec as timed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import app.ui.*

// Selection cell: filled and checked when chosen for comparison, outlined otherwise.
@Composable
internal fun Pick(on: Boolean) {
    // The fill fades between the strong colour and transparent using the timed(120) spec, so a
    // toggle animates rather than jumping.
    val bg by animateColorAsState(if (on) AppTheme.colors.RevStrong else Color.Transparent, timed(120), label = "pickBg")
    // The outline colour follows on directly and is not animated, so it changes in the same frame
    // as the toggle.
    Box(Modifier.size(Cell)
        .border(Hairline, if (on) AppTheme.colors.RevStrong else AppTheme.colors.OnSurfaceVariant, ChipShape)
        .drawBehind { drawRect(bg) }
        .semantics(mergeDescendants = false) {
            // Accessibility services read this text, so the state is announced without relying on
            // the colour or the check mark.
            stateDescription = if (on) "Selected for comparison" else "Not selected"
        }, contentAlignment = Alignment.Center) {
        // The check mark has a null content description, since the state description above already
        // announces the selection.
        if (on) Glyph(Icons.Filled.Check, null, tint = AppTheme.colors.OnRevStrong, size = IconSmall)
    }
}
