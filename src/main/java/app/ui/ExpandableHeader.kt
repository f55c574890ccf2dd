/*
 * Draws one row of header controls: optional caller content, then a Show/Hide toggle, then a Clear
 * banner. The toggle flips the expanded state passed in by the caller, so the caller sees the
 * change and can react to it. Clear reports an empty string to onClear.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import app.ui.AppTheme.Banner
import app.ui.AppTheme.pressable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun ExpandableHeader(content: (@Composable () -> Unit)? = null, showHide: Boolean, showClear: Boolean, onClear: (String) -> Unit, expanded: MutableState<Boolean>) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content?.invoke()
        if (showHide) {
            // Pressing writes expanded directly, and the label below reads the same state, so it
            // recomposes between Show and Hide.
            Box(
                modifier = Modifier.heightIn(min = MinControlSize)
                    .pressable({ expanded.value = !expanded.value }, true, controlShape())
                    .padding(horizontal = contentPadding()),
                contentAlignment = Alignment.Center,
            ) {
                val text = if (expanded.value) "Hide" else "Show"
                Text(
                    text = text,
                    color = AppTheme.current().linkColor,
                    style = AppTheme.current().typography.label,
                )
            }
        }
        if (showClear) {
            // Clear always passes an empty string, not any current text.
            Banner(onClick = { onClear("") }, label = "Clear", text = "Clear", color = AppTheme.current().secondaryColor, icon = AppIcons.clearIcon())
        }
    }
}
