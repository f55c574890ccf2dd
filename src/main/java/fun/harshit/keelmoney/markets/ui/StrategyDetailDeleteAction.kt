/*
 * Suspending delete used by the strategy detail screen.
 */
package `fun`.harshit.keelmoney.markets.ui

import app.ui.KeyedHandlers as Snacks
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import app.ui.*

/** Deletes the strategy and calls [onGone]; on failure shows the error and clears [busy]. */
internal class StrategyDetailDeleteAction(
    private val id: String,
    private val snack: Snacks,
    private val strategy: PaperStrategy,
    private val onGone: () -> Unit,
    private val busy: MutableState<Boolean>
) {
    suspend fun run() {
        busy.value = true
        try {
            // On success busy is left true, and the snack is shown before onGone runs.
            Paper.remove(id); snack.show("Deleted ${strategy.name}", null, null); onGone()
        } catch (e: CancellationException) {
            // Cancellation is rethrown ahead of the general catch. A cancelled delete then ends
            // the coroutine instead of showing an error and clearing busy.
            throw e
        } catch (e: Exception) {
            snack.show(e.message ?: "Could not delete", null, null); busy.value = false
        }
    }
}
