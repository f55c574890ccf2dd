package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Paper
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.AdaptiveGrid
import components.ConfirmDialog
import components.ErrorState
import components.LocalAppPanelHost
import components.fillWidth
import components.gridGap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Loads one paper strategy and lays out its header, action dialogs, legs, trades and panels. */
@Composable
internal fun StrategyDetail(
  id: String,
  scope: CoroutineScope,
  isExpanded: Boolean,
  onBack: () -> Unit,
) {
  val host = LocalAppPanelHost.current
  val paperState by Paper.state.collectAsState()
  val tick by RefreshBus.tick.collectAsState()
  // The bus tick seen when this strategy was opened.
  val busAtOpen = remember(id) { tick }
  val listed = paperState.items.firstOrNull { it.id == id }
  // A loaded strategy lives in Paper's cache, keyed by id.
  var detail by remember(id) { mutableStateOf(Paper.cachedDetail(id)) }
  var err by remember(id) { mutableStateOf<String?>(null) }
  var reload by remember(id) { mutableIntStateOf(0) }
  // An action under way.
  var confirmed by remember(id) { mutableStateOf(false) }
  // The confirmation dialog on screen, by action name.
  var pending by remember(id) { mutableStateOf<String?>(null) }
  // The capital typed into the reset dialog.
  var capital by remember(id) { mutableStateOf("") }
  // Saveable, so a chosen live action survives recreation while pending and confirmed start again
  // as empty.
  var liveAction by rememberSaveable(id) { mutableStateOf<String?>(null) }
  // Keep refreshing while this page is open so a new trade or mark shows up.
  LaunchedWhileStarted(id, tick, reload) {
    var first = true
    while (true) {
      try {
        // Only the first read of a run may force, and only after a bus tick or a reload.
        detail = Paper.detail(id, first && (tick != busAtOpen || reload > 0))
        err = null
      } catch (e: CancellationException) {
        // Rethrown so that cancelling the loop stops it, rather than being caught as an ordinary
        // failure below.
        throw e
      } catch (e: Exception) {
        // Keep the card already on screen; only an empty slot becomes an error state.
        if (detail == null) err = e.message ?: "Could not load this strategy"
      }
      // The 20-second base is scaled by Power.mult(). A multiplier of 3 leaves a minute between
      // reads.
      delay(Power.mult() * 20_000L)
      first = false
    }
  }
  val fullDetail = detail
  val strategy = listed ?: fullDetail
  // Neither the list nor the cache has this id yet. Retry bumps reload to start the loop again.
  if (strategy == null) {
    if (err != null) {
      ErrorState(err ?: "", onRetry = { reload++ }, detail = "This strategy did not load")
    } else {
      Panel(scrollable = false) {
        repeat(5) {
          SkeletonCard()
          Spacer(Modifier.height(12.dp))
        }
      }
    }
    return
  }
  // The loaded detail wins over the list's card.
  val loaded = fullDetail ?: strategy
  // Recomputed only when the loaded strategy changes, not on every recomposition.
  val trades = remember(loaded) { withOpenTrades(loaded) }
  Panel(modifier = Modifier.fillWidth(), scrollable = false) {
    Text(strategy.name)
  }
  when (pending) {
    "delete" -> ConfirmDialog(
      "Delete " + strategy.name + "?",
      { pending = null },
      "Delete",
      {
        pending = null
        confirmed = true
        // onBack runs only when the delete returns. A throw skips it, and finally still clears
        // confirmed.
        scope.launch {
          try {
            Paper.delete(id)
            onBack()
          } finally {
            confirmed = false
          }
        }
      },
      text = "The strategy stops and its trades and curves are removed from the server. This cannot be undone.",
      destructive = true,
    )
    "golive" -> GoLiveDialog(
      strategy,
      { pending = null },
      {
        pending = null
        liveAction = "golive"
      },
      { reload++ },
    )
    "kill" -> KillDialog(
      strategy,
      { pending = null },
      {
        pending = null
        liveAction = "kill"
      },
      {
        pending = null
        reload++
      },
    )
    "stop", "start" -> ConfirmDialog(
      (if (pending == "stop") "Stop " else "Start ") + strategy.name + "?",
      { pending = null },
      if (pending == "stop") "Stop" else "Start",
      {
        // Read before pending is cleared on the next line, otherwise this would always be false.
        val stop = pending == "stop"
        pending = null
        confirmed = true
        scope.launch {
          try {
            if (stop) Paper.stop(id) else Paper.start(id)
          } finally {
            confirmed = false
            // In finally so the page re-reads after a failed stop or start too. The bumped reload
            // lets the first read force.
            reload++
          }
        }
      },
      text = "This strategy is in LIVE mode, it can trade real money.",
      destructive = pending == "stop",
    )
    "reset" -> ConfirmDialog(
      "Reset " + strategy.name + "?",
      { pending = null },
      "Reset",
      {
        pending = null
        confirmed = true
        scope.launch {
          try {
            Paper.reset(id, capital)
          } finally {
            confirmed = false
            reload++
          }
        }
      },
      text = "Clears every trade and the equity curve and starts again with the capital below.",
    ) {
      OutlinedTextField(value = capital, onValueChange = { capital = it }, singleLine = true)
    }
    else -> {}
  }
  // The selected trade's id.
  var selTrade by rememberSaveable(id) { mutableStateOf<String?>(null) }
  val legs = remember(loaded) { Paper.legsOf(loaded) }
  // The chart leg: "all" for the whole book, or one leg's symbol.
  var leg by rememberSaveable(id) { mutableStateOf("") }
  // Fall back to the whole book if the selected leg is gone.
  if (leg != "all" && legs.none { it.symbol == leg }) leg = "all"
  // Selecting a trade of another leg switches the chart to that leg.
  LaunchedEffect(selTrade) {
    val t = selTrade
    val chosen = trades.firstOrNull { it.id == t }
    // The whole book, or a leg tab that matches, already contains this trade's leg.
    if (chosen == null || leg == "all" || chosen.symbol == leg) return@LaunchedEffect
    // Move to the trade's leg when it is one of the tabs.
    if (legs.any { it.symbol == chosen.symbol }) leg = chosen.symbol
  }
  if (legs.size > 1) {
    LegTabs(legs, leg, onSelect = { next -> leg = next })
  }
  // With one leg or none there are no tabs, and the chart takes no leg.
  if (legs.size <= 1) {
    TradesChartPanel(strategy, loaded, trades, selTrade) { selTrade = it }
  } else if (leg == "all") {
    LegsPanel(legs, trades)
    if (isExpanded) {
      // Expanded screens get one chart per leg in a grid. Compact ones show only the first leg.
      AdaptiveGrid(legs.size, null, 280, 2, gridGap()) { index ->
        TradesChartPanel(strategy, loaded, trades, selTrade, legs[index].symbol, legs[index], true) { selTrade = it }
      }
    } else {
      TradesChartPanel(strategy, loaded, trades, selTrade, legs.first().symbol, legs.first(), false) { selTrade = it }
    }
  } else {
    // The fallback above guarantees a leg with this symbol exists here, so first cannot throw.
    TradesChartPanel(strategy, loaded, trades, selTrade, leg, legs.first { it.symbol == leg }, false) { selTrade = it }
  }
  // Everything below needs the full detail. The list card alone only covers the header and charts.
  if (fullDetail == null) {
    if (err != null) {
      // The whole detail failed: say so once instead of leaving every panel below empty.
      ErrorState(err ?: "", onRetry = { reload++ }, detail = "The details did not load")
    } else {
      Panel(scrollable = false) {
        repeat(5) {
          SkeletonCard()
          Spacer(Modifier.height(12.dp))
        }
      }
    }
    return
  }
  // A single leg's P&L when one is picked, else the whole equity curve.
  if (leg != "all" && legs.size > 1) {
    LegPnlPanel(leg, trades)
  } else {
    EquityPanel(fullDetail, trades)
  }
  MetricsPanel(fullDetail, trades)
  PositionsPanel(fullDetail)
  TradesPanel(fullDetail, trades, selTrade, if (leg == "all") "all" else leg) { selTrade = it }
  PlotsPanel(fullDetail)
  LogsPanel(fullDetail)
}
