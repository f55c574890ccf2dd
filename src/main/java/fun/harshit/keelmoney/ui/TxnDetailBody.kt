/*
 * Wraps a transaction's facts in a card titled "Details" with vertical padding. TxnDetailContent
 * draws the facts and can also be called without the card.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.SpacingScale
import app.ui.ComposeHelpers.StyledCard
import app.ui.Spacing
import app.ui.showCacheChip
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Txn

internal class TxnDetailBody(private val t: Txn) {
    @Composable
    operator fun invoke() {
        StyledCard(
            modifier = Modifier.padding(vertical = Spacing.gap),
            title = "Details",
        ) {
            TxnDetailContent(t)
        }
    }
}

/** The payment's facts, one row each: category, account, method, status, reference and time. */
@Composable
internal fun TxnDetailContent(t: Txn) {
    showCacheChip("Category", value = t.categoryLabel)
    // Account, method and reference rows are skipped when blank. Category, status and time always
    // show.
    if (t.account.isNotBlank()) showCacheChip("Account", value = t.account)
    if (t.method.isNotBlank()) showCacheChip("Method", value = t.method)
    // Only the first character is uppercased, so "success" shows as "Success".
    showCacheChip("Status", value = t.status.replaceFirstChar { it.uppercase() })
    if (t.utr.isNotBlank()) showCacheChip("Reference", value = t.utr)
    // Joins Money.shortDate of the date and Money.timeOf the millisecond timestamp with a comma.
    showCacheChip("Time", value = "${Money.shortDate(t.date)}, ${Money.timeOf(t.tsMs)}")
}
