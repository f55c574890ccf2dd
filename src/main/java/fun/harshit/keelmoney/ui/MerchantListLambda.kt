/*
 * Renders up to six merchant rows for the month, or a single placeholder row when there are no
 * merchants. Tapping a row passes a prefixed key to MoneyCtx.select. The tile picks its look from
 * byKey through MerchantRowTile.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable
import app.ui.showCacheChip
import `fun`.harshit.keelmoney.data.MonthStats

@Composable
internal fun MerchantRows(s: MonthStats, c: MoneyCtx, byKey: Map<String, String>) {
    // There is no early return here; with an empty list the forEach below simply draws nothing
    // after the placeholder.
    if (s.merchants.isEmpty()) {
        showCacheChip("No payments this month", leading = {
            CategoryTile("Other")
        })
    }
    // The select key is the merchant key with an "m:" prefix, so key "abc" becomes "m:abc".
    s.merchants.take(6).forEach { m ->
        showCacheChip(
            m.label,
            subtitle = "${m.count} payment${if (m.count == 1) "" else "s"}",
            leading = { MerchantRowTile(byKey, m) },
            trailing = { MerchantRowAmount(m) },
            showChevron = true,
            onClick = { c.select("m:${m.key}") },
            maxLines = 1,
        )
    }
}
