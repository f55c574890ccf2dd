/*
 * Shows a strategy's printed log as one muted monospace block. When the log list is empty it shows
 * a fixed placeholder instead.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import app.ui.AppTheme as AppTokens
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import app.ui.*

/** Body of LogsPanel: the last 100 log lines, or a placeholder when there are none. */
class LogsPanelContent(private val s: PaperStrategy) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // An empty list gets the placeholder rather than a blank text area.
        if (s.logs.isEmpty()) {
            TextLabel("The strategy has printed nothing yet.")
        } else {
            // The block holds at most the final 100 entries of the list, one per line. A shorter
            // list appears in full.
            val tail = s.logs.takeLast(100).joinToString("\n")
            val y = AppTokens.current().typography
            // Monospace keeps the column alignment of the printed output.
            Text(
                text = tail,
                color = AppTokens.current().mutedText,
                style = y.paperMeta.copy(fontFamily = FontFamily.Monospace),
            )
        }
    }
}
