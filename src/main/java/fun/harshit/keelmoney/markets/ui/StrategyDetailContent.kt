/*
 * Shows StrategyDetail for the selected id `effSel`, or nothing when it is null, and clears
 * `selId` when the detail's callback fires.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import kotlinx.coroutines.CoroutineScope
import app.ui.Spacing
import app.ui.*

internal class StrategyDetailContent( private val effSel: String?, private val scope: CoroutineScope, private val selId: MutableState<String?> ) {

    @Composable
    operator fun invoke() {
        // Keying on `effSel` drops state remembered under the previous selection, so switching
        // strategies starts the detail fresh.
        key(effSel) {
            if (effSel != null) {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
                    StrategyDetail(effSel, scope, true) { selId.value = null }
                }
            }
        }
    }
}
