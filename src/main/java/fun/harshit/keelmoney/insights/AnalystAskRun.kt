/*
 * Sends one question to the analyst and shows the result in Compose state. The ask runs on the IO
 * dispatcher, and its outcome picks the branch. A started answer reloads history and begins
 * polling that answer. A queued one reloads the pending list and shows the offline notice. The
 * other two outcomes show a message, and each branch clears busy when it finishes.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun analystAskRun(
    busy: MutableState<Boolean>,
    notice: MutableState<String?>,
    svc: AnalystService,
    q: String,
    history: MutableState<List<Answer>>,
    scope: CoroutineScope,
    pending: MutableState<List<String>>,
) {
    busy.value = true
    notice.value = null
    when (val outcome = withContext(Dispatchers.IO) { analystAsk(svc, q) }) {
        is AskOutcome.Started -> {
            val list = withContext(Dispatchers.IO) { svc.history() }
            history.value = list
            // Polling starts only if the reloaded history holds the new id; otherwise the answer
            // is listed but never tracked.
            list.firstOrNull { it.id == outcome.id }?.let { track(scope, svc, history, it) }
            busy.value = false
        }
        AskOutcome.Queued -> {
            val list = withContext(Dispatchers.IO) { svc.pending() }
            pending.value = list; notice.value = OFFLINE_NOTICE; busy.value = false
        }
        AskOutcome.NoServer -> { notice.value = NO_SERVER_NOTICE; busy.value = false }
        is AskOutcome.Failed -> { notice.value = outcome.message; busy.value = false }
    }
}

private const val NO_SERVER_NOTICE = "Your server does not have the analyst yet."
private const val OFFLINE_NOTICE =
    "You seem to be offline. The question is kept and will be sent when you are online."
