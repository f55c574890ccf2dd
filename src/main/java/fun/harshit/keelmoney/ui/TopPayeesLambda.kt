/*
 * Wraps the month's merchant rows in a titled card with vertical spacing.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.SpacingScale
import app.ui.ComposeHelpers.StyledCard
import app.ui.Spacing
import `fun`.harshit.keelmoney.data.MonthStats

/** Top payees for the month. Each row selects that payee. */
@Composable
internal fun TopPayees(s: MonthStats, c: MoneyCtx, byKey: Map<String, String>) {
    StyledCard(
        modifier = Modifier.padding(vertical = Spacing.gap),
        title = "Top payees",
    ) {
            // MerchantRows shows at most six payees, each selecting an "m:"-prefixed key when
            // tapped.
            MerchantRows(s, c, byKey)
        }
}
