/*
 * Shows the canvas usage instructions as a tappable label. Tapping the label sets the shared
 * showHelp flag in the state to false, and that is the only way this code dismisses the note.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.SpacingScale
import app.ui.TextStyleTokens
import app.ui.AppTheme.pressable as pressScale
import app.ui.*

/// ── Help note ───────────────────────────────────────────────────────────

@Composable
internal fun HelpNote(dep: StrategyComposeDeps) {
    val s = dep.state
    // The click lambda is wrapped in remember, so the same instance is reused across
    // recompositions.
    TextLabel(
        "Tap a dot on the right of a block (its output), then a dot on the left " +
            "of another block (its input) to wire them. Tap a wired input dot to " +
            "unwire. Drag a block to move it, drag the background to pan. Blue " +
            "wires carry numbers, green wires carry yes/no. Tap this note to hide it.",
        Modifier.padding(horizontal = SpacingScale.pageHorizontal, vertical = SpacingScale.pageVertical).pressScale(
            onClick = remember { { s.showHelp.value = false } }),
    )
}
