/*
 * Wraps the brief header content in a clickable card so it shows as a single list item.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.AppTheme

@Composable
internal fun LazyItemScope.BriefHeaderLambda(v: Overview) {
    AppTheme.ClickableCard {
        BriefHeaderContentLambda(v)
    }
}
