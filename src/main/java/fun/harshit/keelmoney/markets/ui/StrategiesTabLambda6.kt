/*
 * Shows the detail view for one strategy in a column and ties its close action to two state
 * holders that the caller owns.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.SpacingScale
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import kotlinx.coroutines.CoroutineScope
import app.ui.*

// Detail content for the opened strategy; closing it also clears the selection.
internal class StrategiesTabLambda6(
    private val strategy: PaperStrategy,
    private val scope: CoroutineScope,
    private val detailOpen: MutableState<Boolean>,
    private val selId: MutableState<String?>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(SpacingScale.itemSpacing())
        ) {
            // The trailing lambda is the close callback, and it runs only when StrategyDetail
            // invokes it; isExpanded is fixed to false here.
            StrategyDetail(strategy.id, scope = scope, isExpanded = false) {
                // Both states are reset together so the closed panel leaves no strategy still
                // selected.
                detailOpen.value = false
                selId.value = null
            }
        }
    }
}
