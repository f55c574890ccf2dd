/*
 * Renders the fold banner for the funding section; a tap flips the shared folded state and saves
 * it in the store.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.ui.AppTheme
import app.ui.AppTheme.Banner
import `fun`.harshit.keelmoney.markets.MarketsStore

@Composable
internal fun FundingCompareToggle(
    store: MarketsStore,
    folded: MutableState<Boolean>,
    chevron: State<Float>,
) {
    // The flip happens before the write, so the stored "mk_fund_fold" key always holds the new
    // state: "1" when folded, "0" when unfolded.
    Banner(
        onClick = {
            folded.value = !folded.value
            store.kvPut("mk_fund_fold", if (folded.value) "1" else "0")
        },
        content = { ChevronContent(chevron = chevron) },
        label = (if (folded.value) "Unfold" else "Fold") + " funding",
        color = AppTheme.current().muted,
    )
}
