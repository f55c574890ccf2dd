/*
 * Renders the month's category list as chip rows, with a placeholder row when there is nothing to
 * list. Each row carries the category label and a subtitle of payment count and share of s.spent.
 * The leading tile and trailing amount come from CategoryRowTile and CategoryRowAmount.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable
import app.ui.showCacheChip
import `fun`.harshit.keelmoney.data.MonthStats

@Composable
internal fun CategoryRows(s: MonthStats) {
    // No early return: the placeholder is emitted, and the forEach below then draws nothing on an
    // empty list.
    if (s.categories.isEmpty()) {
        showCacheChip("No spending this month", leading = {
            CategoryTile("Other")
        })
    }
    // Only the first seven entries are shown, matching the "biggest 7" note that WhereItWent adds.
    // The subtitle pluralises on count, so 1 gives "1 payment · " and 3 gives "3 payments · ",
    // each followed by the pct text.
    s.categories.take(7).forEach { cat ->
        showCacheChip(
            cat.label,
            subtitle = "${cat.count} payment${if (cat.count == 1) "" else "s"} · " +
                pct(cat.amount, s.spent),
            leading = { CategoryRowTile(cat) },
            trailing = { CategoryRowAmount(cat) },
            maxLines = 1,
        )
    }
}
