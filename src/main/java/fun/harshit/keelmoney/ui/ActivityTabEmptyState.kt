/*
 * Shows the activity list's empty placeholder, picking its message from whether the month in ctx
 * has any payments at all.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.AppIcons
import app.ui.ComposeHelpers.ListEmptyState
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.data.Money

internal class ActivityTabEmptyState(private val ctx: MoneyCtx) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ListEmptyState(
            title = "Nothing here",
            modifier = Modifier.padding(top = SpacingScale.getSpacingD()),
            message = if (ctx.monthTxns.isEmpty()) "No payments in ${Money.monthLabel(ctx.ym)}."
                else "Nothing matches. Clear the search or the filters.",
            AppIcons.emptyState,
        )
    }
}
