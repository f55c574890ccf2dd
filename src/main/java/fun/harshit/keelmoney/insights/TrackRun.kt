/*
 * Polls one answer in a coroutine on the caller's scope and writes each update into history,
 * replacing the entry with the same id. Other failures end polling quietly, while cancellation
 * still ends the job.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Polls [answer] in [scope] until it settles, updating [history] as it goes. */
internal fun track(scope: CoroutineScope, svc: AnalystService, history: MutableState<List<Answer>>, answer: Answer): Job =
    scope.launch { trackRun(svc, answer, history) }

internal suspend fun trackRun(svc: AnalystService?, answer: Answer, history: MutableState<List<Answer>>) {
    try {
        val svc = svc ?: return
        svc.poll(answer.id, answer.question, answer.askedAt) { updated -> updateHistory(history, updated) }
    } catch (cancellation: CancellationException) {
        // Rethrown so that the Exception catch below does not swallow scope cancellation.
        throw cancellation
    } catch (e: Exception) {
        // Polling failures are ignored.
    }
}

private fun updateHistory(history: MutableState<List<Answer>>, answer: Answer) {
    // The updated answer moves to the end, so history [a, b, c] with a new b becomes [a, c, b].
    history.value = history.value.filter { it.id != answer.id } + listOf(answer)
}
