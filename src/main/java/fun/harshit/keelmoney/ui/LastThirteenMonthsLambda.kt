package `fun`.harshit.keelmoney.ui

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.KeyedHandlers
import app.ui.SpacingScale
import app.ui.ComposeHelpers.StyledCard
import app.ui.Spacing
import `fun`.harshit.keelmoney.data.Party
import `fun`.harshit.keelmoney.data.Recurring

/** The person's payment count and, when linked, a way into Keel People. The subtitle
 *  shows how the payment repeats and when it is next due. */
@Composable
internal fun LastThirteenMonths(rec: Recurring?, c: MoneyCtx, party: Party, ctx: Context, snack: KeyedHandlers) {
    // With no recurrence the subtitle is null and hidden. The due text is measured from c.nowMs,
    // so it follows the context clock.
    StyledCard(
        modifier = Modifier.padding(vertical = Spacing.gap),
        title = "Last 13 months",
        subtitle = rec?.let { "Repeats ${it.periodName.lowercase()} · ${dueText(it, c.nowMs)}" },
    ) {
            PartyRows(party, ctx, snack)
        }
}
