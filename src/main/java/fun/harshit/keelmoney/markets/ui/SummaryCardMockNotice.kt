/*
 * Shows a "Sample data" badge in the tertiary colour when the state is mock, and shows nothing
 * otherwise.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import app.ui.AppTheme
import app.ui.labelText
import `fun`.harshit.keelmoney.markets.data.Paper
import app.ui.*

@Composable
@Suppress("NOTHING_TO_INLINE")
internal inline fun SummaryCardMockNotice(st: Paper.State) {
    if (st.mock) {
        labelText("Sample data", badgeColor = AppTheme.current.tertiary)
    }
}
