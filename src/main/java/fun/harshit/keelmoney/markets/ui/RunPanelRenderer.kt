/*
 * Maps a position within a run of indexed panels to that panel's index in the whole dashboard,
 * then calls renderPanel with it.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import `fun`.harshit.keelmoney.markets.data.PPanel

internal fun RunPanelRenderer(
    renderPanel: @Composable (Int) -> Unit,
    run: List<IndexedValue<PPanel>>,
): @Composable (Int) -> Unit = { i: Int ->
    renderPanel(run[i].index)
}
