/*
 * Wraps the samplePaperChoice selector in a ClickableCard for use inside a column.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.AppTheme.ClickableCard

internal val `samplePaperCard`: @Composable ColumnScope.() -> Unit = {
    ClickableCard(content = samplePaperChoice)
}
