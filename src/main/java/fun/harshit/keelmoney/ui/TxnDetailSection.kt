/*
 * Places the action chips from TxnDetailActions inside an untitled card with vertical padding. The
 * transaction, c, ctx and snack pass through unchanged.
 */
package `fun`.harshit.keelmoney.ui

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.KeyedHandlers
import app.ui.SpacingScale
import app.ui.ComposeHelpers.StyledCard
import app.ui.Spacing
import `fun`.harshit.keelmoney.data.Txn

internal class TxnDetailSection(
    private val t: Txn,
    private val c: MoneyCtx,
    private val ctx: Context,
    private val snack: KeyedHandlers,
) {
    @Composable
    operator fun invoke() {
        StyledCard(
            modifier = Modifier.padding(vertical = Spacing.gap)
        ) {
            TxnDetailActions(t, c, ctx, snack)()
        }
    }
}
