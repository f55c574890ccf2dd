package `fun`.harshit.keelmoney.markets.ui

import H1.w3
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import `fun`.harshit.keelmoney.markets.data.PaperLeg
import `fun`.harshit.keelmoney.markets.data.PaperSeries
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PaperTrade
import kotlin.math.abs

object StrategiesUiKt {

    @Composable
    private fun TradesPanel(
        strategy: PaperStrategy,
        trades: List<PaperTrade>,
        title: String,
        initialFilter: String,
        onPick: (PaperTrade) -> Unit,
    ) {
        // Keyed on strategy.id, so switching strategy resets the sort while rotation keeps it.
        var sortKey by rememberSaveable(strategy.id) { mutableStateOf("time") }
        // Keyed on initialFilter as well, so a new initial filter from the caller replaces the
        // user's pick instead of being ignored.
        var filterKey by rememberSaveable(strategy.id, initialFilter) { mutableStateOf(initialFilter) }
        var showAll by rememberSaveable(strategy.id) { mutableStateOf(false) }
        // Distinct non-blank symbols, offered as extra filters
        val symbols = remember(trades) {
            trades.map { it.symbol }.filter { it.isNotBlank() }.distinct()
        }
        val filtered = remember(trades, sortKey, filterKey) {
            // Win and loss never include open trades, and a trade with pnl of exactly 0.0 matches
            // neither; any other key is matched as a symbol.
            val matching = trades.filter { trade ->
                when (filterKey) {
                    "all" -> true
                    "win" -> !trade.open && trade.pnl > 0.0
                    "loss" -> !trade.open && trade.pnl < 0.0
                    else -> trade.symbol == filterKey
                }
            }
            when (sortKey) {
                "best" -> matching.sortedByDescending { it.pnl }
                "worst" -> matching.sortedBy { it.pnl }
                // Open trades first, then the latest exits
                else -> matching.sortedByDescending { if (it.open) Long.MAX_VALUE else it.tExit }
            }
        }
        // Only the first 6 are listed until expanded; the toggle at 71 appears only when more than
        // 6 match.
        val shown = if (showAll) filtered else filtered.take(6)
        Panel(Modifier.fillMaxWidth(), highlighted = false) {
            Text("$title (${filtered.size}/${trades.size})")
            Row {
                listOf("time", "best", "worst").forEach { key ->
                    Text(key, Modifier.clickable { sortKey = key })
                }
            }
            Row {
                (listOf("all", "win", "loss") + symbols).forEach { key ->
                    Text(key, Modifier.clickable { filterKey = key })
                }
            }
            shown.forEach { trade ->
                Text("${trade.symbol} ${"%.2f".format(trade.pnl)}", Modifier.clickable { onPick(trade) })
            }
            if (filtered.size > 6) {
                Text(if (showAll) "less" else "more", Modifier.clickable { showAll = !showAll })
            }
        }
    }

    // Stored equity series, or one rebuilt from the closed trades
    private fun equityOf(strategy: PaperStrategy): PaperSeries? {
        strategy.equitySeries?.let { return it }
        val closed = strategy.trades.filter { !it.open }.sortedBy { it.tExit }
        if (closed.isEmpty() || strategy.capital0 <= 0.0) {
            return null
        }
        val times = ArrayList<Long>()
        val values = ArrayList<Double>()
        var equity = strategy.capital0
        // When startedAt is not positive, the entry time of the earliest-exiting closed trade is
        // used instead.
        times.add(strategy.startedAt.takeIf { it > 0L } ?: closed.first().tEntry)
        values.add(equity)
        for (trade in closed) {
            equity += trade.pnl
            times.add(trade.tExit)
            values.add(equity)
        }
        // The last point uses the live strategy.equity, which can differ from the running sum.
        // With capital0 1000 and closed pnls +50 and -20, values are 1000, 1050, 1030, then
        // equity.
        times.add(System.currentTimeMillis())
        values.add(strategy.equity)
        return PaperSeries(times, values)
    }

    /**
     * Basket legs show no weight; other legs show the weight without its sign, leaving direction
     * to the role.
     */
    private fun legChip(leg: PaperLeg): String =
        if (leg.role == "basket") {
            "${paperBase(leg.symbol)} basket"
        } else {
            "${paperBase(leg.symbol)} ${leg.role} ${"%.2f".format(abs(leg.weight))}"
        }

    private fun legColor(leg: PaperLeg): Long =
        when (leg.role) {
            "long" -> w3.a().o
            "short" -> w3.a().p
            else -> w3.a().m
        }
}
