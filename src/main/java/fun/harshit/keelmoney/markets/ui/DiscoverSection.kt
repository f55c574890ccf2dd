package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.PDisc
import `fun`.harshit.keelmoney.markets.data.PDs
import `fun`.harshit.keelmoney.markets.data.PPanel
import `fun`.harshit.keelmoney.markets.data.PlotEngine

/** Runs discovery for the panel and data source, keeping [busy] set while it runs. */
internal suspend fun discoverSection(
    panel: PPanel, ds: PDs?, busy: MutableState<Boolean>, disc: MutableState<PDisc?>,
) {
    // busy is raised before the suspending call, so the UI shows busy for the whole discovery.
    busy.value = true
    disc.value = PlotEngine.discover(panel, ds)
    busy.value = false
}
