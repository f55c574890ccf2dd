/*
 * Renders a trades panel from state that the caller owns and computes: a header with closed and
 * open counts, then either an empty-state message or sort options, filter chips, the trade rows
 * and a show-more toggle. Clicks only write the passed-in sort, filter and showAll states or call
 * onPick, and `shown` and `list` are used exactly as given.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import app.ui.AppTheme.animateSizeChanges
import app.ui.*

class TradesPanelContent(
	private val trades: List<PaperTrade>,
	private val sort: MutableState<String>,
	private val shown: List<PaperTrade>,
	private val showAll: MutableState<Boolean>,
	private val filter: MutableState<String>,
	private val syms: List<String>,
	private val list: List<PaperTrade>,
	private val selTrade: String?,
	private val onPick: (String) -> Unit,
) {
	@Composable operator fun invoke(scope: ColumnScope) {
		// Counts come from the full trades list, not the filtered one; 3 closed and 1 open gives
		// "3 closed, 1 open", while 0 open gives just "3 closed".
		val closedCount = trades.count { !it.open }
		val openCount = trades.count { it.open }
		ComposeHelpers.listItem("Trades", secondary = "$closedCount closed${if(openCount>0) ", $openCount open" else ""}")
		if(trades.isEmpty()) TextLabel("No trades yet. They appear here as soon as the strategy gets in and out.")
		else {
			OptionList(listOf("time" to "Newest", "best" to "Best", "worst" to "Worst"), sort.value, { sort.value = it })
			AppTheme.ThemedContainer(Modifier.padding(top = SpacingScale.spacingC)) {
				// Filter keys and symbol names share one state, so only one chip is selected at a
				// time.
				AppTheme.Chip("All", filter.value == "all", { filter.value = "all" })
				AppTheme.Chip("Winners", filter.value == "win", { filter.value = "win" })
				AppTheme.Chip("Losers", filter.value == "loss", { filter.value = "loss" })
				// Per-symbol chips only make sense when trades span several symbols
				if(syms.size > 1) syms.forEach { sym -> AppTheme.Chip(sym, filter.value == sym, { filter.value = sym }) }
			}
			// Checks `shown` rather than `trades`, so this appears when trades exist but the
			// filter excludes them all.
			if(shown.isEmpty()) TextLabel("Nothing matches this filter.", modifier = Modifier.padding(top = SpacingScale.spacingC))
			Column(modifier = Modifier.padding(top = SpacingScale.spacingC).animateSizeChanges()) { list.forEach {
				// Keying by id keeps each row's composition with its trade when sorting reorders
				// the list; a null selTrade selects no row.
				key(it.id) { TradeRow(it, it.id == selTrade) { onPick(it.id) } }
			} }
			// Appears only above 6 matches; with 7 it reads "Show all 7", and which rows render
			// still comes from `list`.
			if(shown.size>6) actionButton(if(showAll.value) "Show fewer" else "Show all ${shown.size}", { showAll.value = !showAll.value }, modifier = Modifier.padding(top = SpacingScale.spacingE), variant = ButtonVariant.Tonal)
		}
	}
}
