/*
 * Builds one condition row of the alert editor. The summary tile shows the draft against the last
 * price `last`. The indicator catalogue `cat` and the `candles` pass straight through to
 * CondFields, which renders the inputs for the draft's current type.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.ui.Modifier
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.AppTheme.Banner
import app.ui.AppTheme.ClickableCard as Tile
import app.ui.Motion
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.SrvInd

// One alert condition: a header row with a remove button, then the fields for
// the selected condition type, cross-faded when the type changes.
@Composable
internal fun CondEditor(
    draft: CondDraft,
    onRemove: () -> Unit,
    last: Double,
    cat: List<SrvInd>,
    candles: List<Candle>,
) = Column(verticalArrangement = Arrangement.spacedBy(SpacingScale.small())) {
    // Only the summary tile has a weight, so it fills the width the remove button leaves.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Tile(Modifier.weight(1f)) { CondSummary(draft, last) }
        // getIcon can return null, so a missing "Remove" entry in AppIcons falls back to the
        // Material rounded Remove icon.
        Banner(
            onRemove,
            "Remove condition",
            color = AppTheme.current().error,
            icon = AppIcons.getIcon("Remove") ?: Icons.Rounded.Remove,
        )
    }
    // The transition is keyed on draft.type alone, so editing values within the same type updates
    // in place without a fade.
    AnimatedContent(
        draft.type,
        transitionSpec = { fadeIn(Motion.durationSpec(200)) togetherWith fadeOut(Motion.durationSpec(120)) },
        label = "condType",
    ) { CondFields(draft, cat, candles) }
}
