/*
 * Ends a hand-back: the hand-back itself runs on the IO dispatcher, and once it returns, the
 * caller's coroutine writes three shared states.
 */
package `fun`.harshit.keelmoney.markets

import android.content.Context
import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.handover.Handover
import `fun`.harshit.keelmoney.markets.handover.Takeover
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the hand-back off the main thread, then publishes its outcome to the screen.
internal class TakeoverScreenOutcome(
    private val ctx: Context,
    private val enabled: MutableState<Boolean>,
    private val result: MutableState<Takeover.Outcome?>,
    private val busy: MutableState<Boolean>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val outcome = withContext(Dispatchers.IO, TakeoverHandBack(ctx))
        // Handover.enabled is read only after the hand-back returns, not before it starts. busy is
        // cleared last, so when the screen sees not-busy, the flag and the outcome are already
        // set. If handBack throws, none of these writes run and busy stays true.
        enabled.value = Handover.enabled
        result.value = outcome
        busy.value = false
    }
}
