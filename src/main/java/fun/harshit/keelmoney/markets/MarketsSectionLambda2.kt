package `fun`.harshit.keelmoney.markets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.ui.StyledCard

/**
 * Puts the three numbered steps in one card with no margin.
 */
internal val `marketsSectionLambda2`: @Composable ColumnScope.() -> Unit = {
    StyledCard(margin = NoMargin, content = marketsSectionLambda1)
}
