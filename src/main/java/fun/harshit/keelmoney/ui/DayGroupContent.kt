/*
 * Renders one day of a transaction list: a header row with the day's label and its outgoing and
 * incoming totals, then a card that holds the day's rows. The totals are recomputed from ts on
 * every composition. The rows are drawn by DayTxnRows, which gets the same list, showAccount, c
 * and onOpen unchanged.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import app.ui.AppTheme
import app.ui.ScreenDimens
import app.ui.SpacingScale
import app.ui.ComposeHelpers.StyledCard
import app.ui.ComposeHelpers.tabularStyle
import app.ui.Spacing
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Txn
import java.time.LocalDate

internal class DayGroupContent(
    private val ts: List<Txn>,
    private val d: LocalDate,
    private val today: LocalDate,
    private val showAccount: Boolean,
    private val c: MoneyCtx,
    private val onOpen: (Txn) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Only transactions with counts set enter the totals. For example, debits of 100 and 50,
        // where the 50 does not count, give dayOut 100. Credits are summed into dayIn the same
        // way.
        val dayOut = ts.filter { it.debit && it.counts }.sumOf { it.amount }
        val dayIn = ts.filter { !it.debit && it.counts }.sumOf { it.amount }
        Column(Modifier.fillMaxWidth().padding(top = Spacing.gap)) {
            // Merging descendants under heading() lets accessibility services read the label and
            // both totals as one heading.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.large + ScreenDimens.resolveSpacing())
                    .padding(bottom = Spacing.gap)
                    .semantics(mergeDescendants = true) { heading() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weighted label takes the width the totals leave and ellipsizes on one line,
                // and the totals never wrap, so a long label is cut before any amount is.
                Text(
                    text = Money.dayLabel(d, today),
                    modifier = Modifier.weight(1f),
                    color = AppTheme.current().muted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.current().typography.heading,
                )
                // Each total appears only when positive, so a day with only counted credits shows
                // just the "+" figure.
                if (dayOut > 0) {
                    Text(
                        "-${Money.rupeesExact(dayOut)}",
                        color = AppTheme.current().muted,
                        softWrap = false,
                        maxLines = 1,
                        style = AppTheme.current().typography.body.merge(tabularStyle()),
                    )
                }
                if (dayIn > 0) {
                    Text(
                        "+${Money.rupeesExact(dayIn)}",
                        modifier = Modifier.padding(start = Spacing.gap),
                        color = AppTheme.current().positive,
                        softWrap = false,
                        maxLines = 1,
                        style = AppTheme.current().typography.body.merge(tabularStyle()),
                    )
                }
            }
            StyledCard {
                DayTxnRows(ts, showAccount, c, onOpen)()
            }
        }
    }
}
