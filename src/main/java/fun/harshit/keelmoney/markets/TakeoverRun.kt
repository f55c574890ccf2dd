package `fun`.harshit.keelmoney.markets

import android.content.Context
import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.handover.Handover
import `fun`.harshit.keelmoney.markets.handover.Takeover
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the takeover on the IO dispatcher, then publishes its steps and outcome and clears busy. */
suspend fun runTakeover(
    ctx: Context,
    steps: MutableState<List<Takeover.Step>>,
    result: MutableState<Takeover.Outcome?>,
    enabled: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // Takeover.run works off the main thread. The state writes below run back on the caller's
    // context.
    val out = withContext(Dispatchers.IO) {
        Takeover.run(Takeover.ProviderLink(ctx), Takeover.AndroidLocal(ctx))
    }
    steps.value = out.steps
    result.value = out
    enabled.value = Handover.enabled
    // Busy is cleared last, so anything gated on it sees the steps, outcome and enabled flag
    // already published.
    busy.value = false
}

/** Runs the hand-back on the IO dispatcher, then publishes Handover.enabled and the outcome and clears busy. */
suspend fun handBackRun(
    ctx: Context,
    enabled: MutableState<Boolean>,
    result: MutableState<Takeover.Outcome?>,
    busy: MutableState<Boolean>,
) {
    val outcome = withContext(Dispatchers.IO) {
        Takeover.handBack(Takeover.ProviderLink(ctx), Takeover.AndroidLocal(ctx))
    }
    // Handover.enabled is read only after the hand-back returns, so it reflects that result.
    // Busy is cleared last, after the outcome is published.
    enabled.value = Handover.enabled
    result.value = outcome
    busy.value = false
}
