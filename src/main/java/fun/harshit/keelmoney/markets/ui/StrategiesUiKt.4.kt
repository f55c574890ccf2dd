package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import coreui.AnchoredSheet
import coreui.CardShape
import coreui.EmptyState
import coreui.ErrorState
import coreui.MotionSpec
import coreui.Palette
import coreui.SectionGap
import coreui.SelectedBorderWidth
import coreui.TwoPane
import coreui.cardWidth
import coreui.staggerIn
import coreui.windowSize
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.MarketsStore
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import java.util.HashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun StrategiesTab() {
    val state by Paper.state.collectAsState()
    val tick by RefreshBus.tick.collectAsState()
    // Last refresh-bus tick that was answered with a refresh.
    val seen = remember { intArrayOf(tick) }
    val scope = rememberCoroutineScope()
    val wide = windowSize().widthDp >= 600
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    var sheetOpen by rememberSaveable { mutableStateOf(false) }
    // A plain map, so writing bounds on every layout pass does not trigger recomposition.
    val bounds = remember { HashMap<String, Rect>() }

    // seen lives in remember, so it survives relaunches of this block; a relaunch with the same
    // tick refreshes without forcing a reload.
    LaunchedWhileStarted(tick) {
        // A new bus tick forces a reload; afterwards poll on the power-scaled interval.
        val changed = tick != seen[0]
        seen[0] = tick
        Paper.refresh(changed)
        while (true) {
            // The base interval is 30 s; a multiplier of 2 polls every 60 s.
            delay(Power.mult() * 30000L)
            Paper.refresh()
        }
    }

    val items = state.items
    val selected = items.firstOrNull { it.id == selectedId }
    // A missing or stale selection falls back to the first item, so the wide detail pane is filled
    // whenever the list has items.
    val id = selected?.id ?: items.firstOrNull()?.id

    Column(verticalArrangement = Arrangement.spacedBy(SectionGap)) {
        if (!state.loaded) {
            Panel(highlighted = false) {
                CircularProgressIndicator()
            }
        } else if (state.error == null || items.isNotEmpty()) {
            if (items.isEmpty()) {
                EmptyState(
                    "\ud83d\udcc8",
                    "No strategies yet",
                    null,
                    "Press Publish in the strategy IDE at backtest.example. The strategy then trades with paper money on real prices, and shows up here.",
                )
            } else if (wide) {
                TwoPane(
                    true,
                    { StrategyList(state, id, scope, bounds) { selectedId = it.id } },
                    { StrategyDetail(id, scope) },
                    fraction = 0.4f,
                )
            } else {
                StrategyList(state, null, scope, bounds) {
                    selectedId = it.id
                    sheetOpen = true
                }
            }
        } else {
            ErrorState(
                state.error ?: "",
                onRetry = { scope.launch { Paper.refresh() } },
                title = "Strategies did not load",
            )
        }

        // The strategy is looked up again by selectedId, so the sheet drops when that strategy
        // leaves the list; sheetOpen is kept while wide, so the sheet comes back on returning to
        // narrow.
        val sheetStrategy = if (!wide && sheetOpen) items.firstOrNull { it.id == selectedId } else null
        if (sheetStrategy != null) {
            // Bounds are recorded by each card's onGloballyPositioned; Rect.Zero covers a card not
            // yet laid out.
            val origin = bounds[sheetStrategy.id] ?: Rect.Zero
            AnchoredSheet(origin, { sheetOpen = false }, null, sheetStrategy.name) {
                StrategyDetail(sheetStrategy.id, scope)
            }
        }
    }
}

@Composable
private fun StrategyCard(
    strategy: PaperStrategy,
    index: Int,
    selected: Boolean,
    bounds: HashMap<String, Rect>,
    onClick: (PaperStrategy) -> Unit,
) {
    val store: MarketsStore = MarketsEnv.store
    val foldKey = "strat_fold_" + strategy.id
    // Fold state is kept per strategy in the store, "1" meaning folded.
    val folded = remember(strategy.id) { mutableStateOf(store.kvGet(foldKey) == "1") }
    val chevron = animateFloatAsState(if (folded.value) -90f else 0f, MotionSpec, label = "stratFold")
    // true = in profit, false = in loss, null = flat.
    val up: Boolean? = if (strategy.pnl > 0.0) true else if (strategy.pnl < 0.0) false else null

    val base = Modifier
        .onGloballyPositioned { bounds[strategy.id] = it.boundsInWindow() }
        .staggerIn(index)
    val cardModifier = if (selected) base.border(SelectedBorderWidth, Palette.accent, CardShape) else base

    Box(cardModifier) {
        Panel(Modifier.cardWidth(), { onClick(strategy) }, highlighted = false) {
            StrategyCardContent(strategy, folded, store, foldKey, chevron, up)
        }
    }
}
