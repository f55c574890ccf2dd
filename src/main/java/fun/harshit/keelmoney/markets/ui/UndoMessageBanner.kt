/*
 * Shows the current message text in caption style and colours it by whether the text reads as a
 * success. The AnimatedVisibilityScope receiver means it is called from an animated visibility
 * content block.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.Spacing.small as MessageBottomPadding
import app.ui.AppTheme.current as appTheme
import app.ui.*

@Composable
internal fun AnimatedVisibilityScope.UndoMessageBanner(msg: MutableState<String>) {
    val text = msg.value
    // Success messages get the positive colour, everything else the negative one.
    val color = when {
        // "Saved." must match exactly, but "Loaded 3 rules" or "Understood ..." match by prefix;
        // "saved." gets the negative colour.
        text == "Saved." || text.startsWith("Understood") || text.startsWith("Loaded") -> appTheme().positive
        else -> appTheme().negative
    }
    Text(
        text = text,
        color = color,
        style = appTheme().type.caption,
        modifier = Modifier.padding(bottom = MessageBottomPadding),
    )
}
