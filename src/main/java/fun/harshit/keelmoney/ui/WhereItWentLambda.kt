/*
 * Wraps the month's category rows in a titled card.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.SpacingScale
import app.ui.ComposeHelpers.StyledCard
import app.ui.Spacing
import `fun`.harshit.keelmoney.data.MonthStats

/** Where the money went, ranked by category. Bounded to seven rows. */
@Composable
internal fun WhereItWent(s: MonthStats) {
    // The subtitle appears only above seven categories, matching take(7) in CategoryRows. For
    // example, 10 categories gives "The biggest 7 of 10 categories.", while seven or fewer gives
    // no subtitle.
    StyledCard(
        modifier = Modifier.padding(vertical = Spacing.gap),
        title = "Where it went",
        subtitle = if (s.categories.size > 7) "The biggest 7 of ${s.categories.size} categories."
        else null,
    ) {
            CategoryRows(s)
        }
}
