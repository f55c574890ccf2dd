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
import design.Palette
import app.ui.ScreenDimens
import app.ui.SpacingScale
import design.StyledCard
import design.headlineStyle
import design.themeColors
import `fun`.harshit.keelmoney.data.Money
import `fun`.harshit.keelmoney.data.Txn
import java.time.LocalDate

private class DayGroupContent(
    private val ts: List<Txn>,
    private val d: LocalDate,
    private val today: LocalDate,
    private val showAccount: Boolean,
    private val c: MoneyCtx,
    private val onOpen: (Txn) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Only transactions with counts set feed the totals. Debits go to out and the rest to in.
        // For example, counted debits of 200 and 50, a counted credit of 100 and an uncounted
        // debit of 30 give out 250 and in 100.
        val dayOut = ts.filter { it.debit && it.counts }.sumOf { it.amount }
        val dayIn = ts.filter { !it.debit && it.counts }.sumOf { it.amount }
        Column(Modifier.fillMaxWidth().padding(top = SpacingScale.gap)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SpacingScale.edgePadding + ScreenDimens.resolveSpacing())
                    .padding(bottom = SpacingScale.gap)
                    .semantics(mergeDescendants = true) { heading() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = Money.dayLabel(d, today),
                    modifier = Modifier.weight(1f),
                    color = Palette.colors().textMuted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = themeColors.header,
                )
                // A total is drawn only when it is positive, so a day with no counted debits shows
                // no out figure.
                if (dayOut > 0) {
                    Text(
                        "-${Money.rupeesExact(dayOut)}",
                        color = Palette.colors().textMuted,
                        softWrap = false,
                        maxLines = 1,
                        style = themeColors.body.merge(headlineStyle),
                    )
                }
                if (dayIn > 0) {
                    Text(
                        "+${Money.rupeesExact(dayIn)}",
                        modifier = Modifier.padding(start = SpacingScale.gap),
                        color = Palette.colors().positive,
                        softWrap = false,
                        maxLines = 1,
                        style = themeColors.body.merge(headlineStyle),
                    )
                }
            }
            StyledCard {
                DayTxnRows(ts, showAccount, c, onOpen)()
            }
        }
    }
}
