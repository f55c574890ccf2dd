/*
 * Draws StrategyList from the current Paper state, passing in the shared rectangle map and the
 * selected id. A tap on a strategy writes that strategy's id into `selId`.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import `fun`.harshit.keelmoney.markets.data.Paper
import kotlinx.coroutines.CoroutineScope
import app.ui.*

internal class StrategyListContent(
    private val effSel: String?,
    private val scope: CoroutineScope,
    private val rects: HashMap<String, Rect>,
    private val selId: MutableState<String?>, private val st: State<Paper.State>) {

    @Composable
    operator fun invoke() {
        // Reading `st.value` here makes this composition redraw when the Paper state changes;
        // inside the lambda, `st` is the tapped item and not the state field.
        StrategyList(st.value, effSel, scope, rects) { st ->
            selId.value = st.id
        }
    }
}
