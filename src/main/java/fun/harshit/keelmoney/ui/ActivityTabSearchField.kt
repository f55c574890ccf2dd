/*
 * Renders the activity search box as a full-width input bound to a query state that the caller
 * owns.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.ui.SpacingScale
import app.ui.ComposeHelpers.drawInputField

internal class ActivityTabSearchField(
    private val query: MutableState<String>,
    private val margin: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The field is controlled: each edit replaces query.value and the shown text is read back
        // from it, so the state alone holds the text.
        drawInputField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(1f).padding(horizontal = margin, vertical = SpacingScale.getSpacingE()),
            placeholder = "Search payee, category, amount",
            null,
            false,
        )
    }
}
