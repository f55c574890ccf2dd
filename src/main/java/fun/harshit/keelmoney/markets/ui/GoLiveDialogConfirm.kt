package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import java.util.concurrent.CancellationException
import app.ui.*

// Step 2: exchange the typed code for a token, move to the last step, clear the
// code and report that the strategy is live.
suspend fun goLiveConfirm(
    s: PaperStrategy,
    onLive: () -> Unit,
    otp: MutableState<String>,
    token: MutableState<String?>,
    step: MutableIntState,
    onNotReady: () -> Unit,
    msg: MutableState<String?>,
    busy: MutableState<Boolean>,
) { try {
    // The typed code is trimmed of surrounding spaces; the later lines run only if a token comes
    // back.
    token.value = Paper.confirmLive(s.id, otp.value.trim())
    step.intValue = 2
    otp.value = ""
    onLive()
} catch (e: CancellationException) { throw e }
catch (e: Exception) { goLiveFail(onNotReady, msg, e) }
// Reached after success or a handled failure, so a rejected code keeps this step and clears busy.
busy.value = false }
