/*
 * Puts the notCarriedOver chips in a StyledCard with NoMargin padding, inside a column.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.ComposeHelpers.StyledCard

internal val `notCarriedOverCard`: @Composable ColumnScope.() -> Unit = {
    StyledCard(padding = NoMargin, content = notCarriedOver)
}
