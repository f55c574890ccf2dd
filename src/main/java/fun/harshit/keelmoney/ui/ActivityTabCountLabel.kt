/*
 * Renders a muted caption for a lazy list item that counts the given transactions, choosing the
 * singular or plural word from the count.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.plus
import app.ui.SpacingScale
import app.ui.AppTheme
import `fun`.harshit.keelmoney.data.Txn

internal class ActivityTabCountLabel(
    private val rows: List<Txn>,
    private val margin: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = "${rows.size} payment${if (rows.size == 1) "" else "s"}",
            modifier = Modifier.padding(horizontal = margin + SpacingScale.getSpacingA(), vertical = SpacingScale.getSpacingE()),
            color = AppTheme.current().muted,
            style = AppTheme.current().typography.caption,
        )
    }
}
