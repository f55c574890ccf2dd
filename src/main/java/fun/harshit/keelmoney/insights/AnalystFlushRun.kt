/*
 * Sends queued questions, then reloads pending and history and starts polling each answer still
 * marked running. With no service it changes nothing.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun analystFlushRun(
    svc: AnalystService?,
    pending: MutableState<List<String>>,
    history: MutableState<List<Answer>>,
    scope: CoroutineScope,
) {
    if (svc == null) return
    // Flushing comes first so that the pending list read next holds only what is still unsent.
    withContext(Dispatchers.IO) { svc.flushPending() }
    pending.value = withContext(Dispatchers.IO) { svc.pending() }
    history.value = withContext(Dispatchers.IO) { svc.history() }
    history.value.filter { it.running }.forEach { track(scope, svc, history, it) }
}
