/*
 * Draws the trailing part of one watchlist row: an optional sparkline, the price, the signed
 * percent change, and a remove control. The private extension properties at the top map the names
 * this row uses onto the theme, typography and icon fields it reads. The colour is passed in by
 * the caller, so the sparkline and the change text share it. Removing a row writes the shortened
 * list to the shared state, persists it, and registers an undo handler with the message host. That
 * handler puts the full earlier list back and persists it again.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.Quote
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.AppTheme.Banner
import app.ui.KeyedHandlers as MessageHost
import app.ui.SpacingScale
import app.ui.TypographyScale
import app.ui.windowSize

// The theme and icon names this row reads, on the kit's own model.
private val AppTheme.current get() = current()
private val TypographyScale.priceStyle get() = body
private val TypographyScale.changeStyle get() = caption
private val app.ui.ThemeState.surfaceColor get() = muted
/**
 * Uses the clear icon when no icon named "Remove" is found.
 */
private val removeIcon get() = AppIcons.getIcon("Remove") ?: AppIcons.clearIcon()

internal class WatchlistRowContent(
    private val quote: Quote?,
    private val col: Color,
    private val k: Pair<String, String>,
    private val snack: MessageHost,
    private val items: MutableState<List<Pair<String, String>>>
) {

    @Composable
    fun invoke() {
        val quote = quote
        val col = col
        val k = k
        Row(horizontalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()), verticalAlignment = Alignment.CenterVertically) {
            // The sparkline only fits on wider screens.
            if (windowSize().widthDp >= 420) Spark(quote?.spark, col, Modifier.width(64.dp).height(28.dp))
            Column(horizontalAlignment = Alignment.End) {
                val typography = AppTheme.current.typography
                // An ellipsis shows until a quote arrives; the price is formatted according to the
                // pair's market.
                val price = if (quote == null) "…" else MarketBoard.money(k.first, quote.last)
                Text(price, style = typography.priceStyle.merge(Kit.tabular))
                val quote2 = quote?.changePct
                // A change of zero or more gets the up arrow. A missing change shows empty text,
                // so the column keeps its place.
                Text(if (quote2 == null) "" else "${if (quote2 >= 0.0) "▲ " else "▼ "}${pct(quote2)}", color = col, style = typography.changeStyle.merge(Kit.tabular))
            }
            val description = "Remove ${Markets.label(k.first, k.second)} from watchlist"
            val snack = snack
            val items = items
            // Keyed on the pair and the message host, so the handler is rebuilt when either of
            // them changes.
            val callback0 = remember(k, snack) { { removeFromWatchlist(k, snack, items) } }
            val k5 = AppTheme.current.surfaceColor
            Banner(callback0, description, color = k5, icon = removeIcon)
        }
    }

    private companion object {
        fun removeFromWatchlist(k: Pair<String, String>, snack: MessageHost, items: MutableState<List<Pair<String, String>>>) {
            val list = items.value
            // Removes the first equal pair only; the panel's add path keeps pairs unique.
            val list2 = list - k
            items.value = list2
            MarketBoard.saveWatchlist(list2)
            // Undo restores the snapshot taken before removal, which puts the row back in its old
            // position. Any change made to the list between removal and undo is replaced by that
            // snapshot.
            snack.registerHandler("Removed " + Markets.label(k.first, k.second)) { restoreWatchlist(items, list) }
        }

        fun restoreWatchlist(items: MutableState<List<Pair<String, String>>>, list: List<Pair<String, String>>) {
            items.value = list
            // Saving again keeps the stored list the same as the restored state.
            MarketBoard.saveWatchlist(list)
        }
    }
}
