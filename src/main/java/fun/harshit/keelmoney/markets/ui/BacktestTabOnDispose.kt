/*
 * Clears the shared BacktestBarState.visible flag when the owning disposable effect ends.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.DisposableEffectResult
import app.ui.*

class BacktestTabOnDispose : DisposableEffectResult {
    override fun dispose() {
        BacktestBarState.visible = false
    }
}
