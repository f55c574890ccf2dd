/*
 * Renders a watchlist strip from two shared states, the quote list and a failure flag. Both are
 * read during composition, so a change to either redraws the strip. While the list is empty, the
 * flag picks the offline note or the loading note. Otherwise each quote gets an equal-weight
 * column showing its symbol, its price and, when present, a signed percent change. The same
 * MarketBoard.money text feeds both the visible price and the spoken description.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.Quote
import app.ui.AppTheme.current as appTheme
import app.ui.Spacing.small as itemSpacing
import app.ui.Spacing.extraSmall as lineSpacing
import app.ui.loss
import app.ui.small

/**
 * The watchlist's mini-ticker: one equal-width column per quote, or a
 * loading / offline note while there are none.
 */
internal class MarketsMiniTicker(
    private val q: MutableState<List<Quote>>,
    private val failed: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(lineSpacing)) {
            Text(
                text = "Watchlist",
                color = appTheme().muted,
                style = appTheme().typography.small,
            )
            // Quotes take priority: the failure flag is only consulted when the list is empty, so
            // a failed refresh with older quotes still shows those quotes.
            if (q.value.isEmpty()) {
                Text(
                    text = if (failed.value) "Prices are not available offline" else "Loading prices",
                    color = appTheme().muted,
                    style = appTheme().typography.body,
                )
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                ) {
                    for (quote in q.value) {
                        // Copied into a local so the null check below can smart-cast it to a
                        // non-null Double, and so the semantics block sees the same value.
                        val changePct = quote.changePct
                        Column(
                            modifier = Modifier.weight(1f)
                                // Read as one item: symbol, price and change.
                                .semantics(mergeDescendants = true) {
                                    // A missing change adds nothing to the description, while
                                    // 1.234 adds ", 1.23 percent". String.format uses the default
                                    // locale, so the decimal separator can be a comma.
                                    val percent = changePct?.let {
                                        ", ${String.format("%.2f", it)} percent"
                                    } ?: ""
                                    contentDescription = quote.symbol + " " +
                                        MarketBoard.money(quote.market, quote.last) + percent
                                },
                        ) {
                            // Only the display drops a leading "^" (so "^ABC" shows "ABC"). The
                            // spoken description still uses the full symbol.
                            Text(
                                text = quote.symbol.removePrefix("^"),
                                color = appTheme().muted,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = appTheme().typography.small,
                            )
                            Text(
                                text = MarketBoard.money(quote.market, quote.last),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = appTheme().typography.bodyEmphasis,
                            )
                            // Zero counts as a gain and gets "+" and the positive colour: 0.0
                            // shows "+0.00%", while -1.5 shows "-1.50%" with the minus from the
                            // format. A tiny loss such as -0.004 shows "-0.00%" in the loss
                            // colour.
                            if (changePct != null) {
                                Text(
                                    text = (if (changePct >= 0.0) "+" else "") +
                                        String.format("%.2f", changePct) + "%",
                                    color = if (changePct >= 0.0) appTheme().positive else appTheme().loss,
                                    style = appTheme().typography.small,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
