/*
 * Lists upcoming recurring charges as clickable rows, one per entry of next in the given order.
 * Each row shows the merchant, a due text computed against c.nowMs, a category tile and the amount
 * in rupees.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable
import app.ui.showCacheChip
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Recurring

internal class ComingUpList(
    private val next: List<Recurring>,
    private val c: MoneyCtx,
    private val byKey: Map<String, String>,
) {
    @Composable
    operator fun invoke() {
        next.forEach { r ->
            showCacheChip(
                title = r.merchant,
                subtitle = dueText(r, c.nowMs),
                leading = { CategoryTile(byKey[r.key] ?: "Other") },
                trailing = { Amount(Money.rupees(r.amount)) },
                onClick = { onRecurringClick(c, r) },
                maxLines = 2,
            )
        }
    }

    companion object {
        /** Selects the recurring charge by its `m:` key. */
        private fun onRecurringClick(ctx: MoneyCtx, r: Recurring) {
            // The selection id is the charge key with an "m:" prefix, so the key "rent" selects
            // "m:rent".
            ctx.select("m:${r.key}")
        }
    }
}
