package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import java.util.concurrent.CancellationException
import app.ui.*

// Step 1: request the go-live code; on success keep the returned time and move to
// the code step. Cancellation is passed on without clearing the busy flag.
suspend fun goLiveStart(
    s: PaperStrategy,
    until: MutableLongState,
    step: MutableIntState,
    onNotReady: () -> Unit,
    msg: MutableState<String?>,
    busy: MutableState<Boolean>,
) { try {
    // The step advances only if the call returns; a failure leaves the dialog on the request step.
    until.longValue = Paper.goLive(s.id)
    step.intValue = 1
} catch (e: CancellationException) { throw e }
catch (e: Exception) { goLiveFail(onNotReady, msg, e) }
// Reached after success or a handled failure, so busy clears either way.
busy.value = false }
