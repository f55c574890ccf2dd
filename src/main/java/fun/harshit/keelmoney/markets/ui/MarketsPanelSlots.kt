package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import `fun`.harshit.keelmoney.markets.MarketsStore

/**
 * Slot-count picker for the Markets panel; the chosen count is saved under the
 * `mk_count` key.
 */
@Composable
internal fun MarketsPanelSlots(store: MarketsStore, countDelegate: MutableIntState) {
    val count = countDelegate.intValue
    // Updates the in-memory count first, then persists it as a decimal string so a saved value
    // matches the shown one.
    val save: (Int) -> Unit = {
        countDelegate.intValue = it
        store.kvPut("mk_count", it.toString())
    }
    SlotPills(count, save)
}
