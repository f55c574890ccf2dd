/*
 * Renders the watchlist section of a column: a heading and hint, an empty-state message when the
 * list is empty, one menu entry per (market, symbol) pair, and a symbol adder at the end. The
 * list, the quotes and the selected market are MutableState objects passed in and shared with
 * other code, so writes made here or by a row's remove control recompose the panel. Each row's
 * trailing content comes from WatchlistRowContent, built with the same list state so removal can
 * edit it. Adding a symbol updates the state first and then persists the whole list through
 * MarketBoard.saveWatchlist.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.Quote
import app.ui.AppTheme.EmptyState as staggeredEntryModifier
import app.ui.ComposeHelpers.EmptyState
import app.ui.ComposeHelpers.MenuEntry
import app.ui.KeyedHandlers as MessageHost
import app.ui.SmallLabel
import app.ui.SpacingScale
import app.ui.TextLabel

internal class WatchlistPanelContent(
    private val items: MutableState<List<Pair<String, String>>>,
    private val onOpen: (String, String) -> Unit,
    private val quotes: MutableState<Map<Pair<String, String>, Quote>>,
    private val snack: MessageHost,
    private val market: MutableState<String>
) {

    @Composable
    fun invoke(scope: ColumnScope) {
        val onOpen = onOpen
        val snack = snack
        val items = items
        SmallLabel("Watchlist")
        TextLabel("Tap a row to open its chart. The first four also show on the Markets home-screen widget.", Modifier.padding(bottom = SpacingScale.getSpacingE()))
        // The loop and the adder below still run, so an empty list shows this message followed
        // directly by the adder.
        if (items.value.isEmpty()) EmptyState("Nothing here yet", "Add a symbol below.", detail = null)
        items.value.forEachIndexed { index, k ->
            key(k) {
                val quote = quotes.value[k]
                // A missing quote or a missing change both count as 0.0 and take the gain colour;
                // a change of -0.5 takes the loss colour.
                val col = if ((quote?.changePct ?: 0.0) >= 0.0) gainC else lossC
                val label = Markets.label(k.first, k.second)
                val staggeredEntryModifier2 = Modifier.staggeredEntryModifier(index)
                val k2 = k.first
                val content: @Composable () -> Unit = { WatchlistRowContent(quote, col, k, snack, items).invoke() }
                // Keyed on onOpen and the pair, so the click handler is rebuilt only when either
                // changes.
                val callback0 = remember(onOpen, k) { { openRow(onOpen, k) } }
                MenuEntry(label, staggeredEntryModifier2, k2, trailing = content, onClick = callback0)
            }
        }
        val marketName = market.value
        // Built once, with no keys, for this position in the composition.
        val onMarket = remember { { m: String -> setMarket(market, m) } }
        // Only the exact market value "CoinGecko" gets the coin-id hint; every other market gets
        // the symbol hint.
        val hint = if (market.value == "CoinGecko") "coin id, e.g. cardano" else "symbol, e.g. SOLUSDT, TCS, NVDA"
        val onAdd = remember { { m: String, s: String -> addToWatchlist(items, m, s) } }
        SymbolAdder(marketName, onMarket, hint, onAdd)
    }

    private companion object {
        fun setMarket(market: MutableState<String>, m: String) {
            market.value = m
        }

        fun addToWatchlist(items: MutableState<List<Pair<String, String>>>, m: String, s: String) {
            val key = Pair(m, s)
            // A pair already in the list is ignored and nothing is saved, so the list holds no
            // duplicates from this path.
            if (key !in items.value) {
                items.value = items.value + key
                MarketBoard.saveWatchlist(items.value)
            }
        }

        fun openRow(onOpen: (String, String) -> Unit, k: Pair<String, String>) {
            onOpen(k.first, k.second)
        }
    }
}
