package `fun`.harshit.keelmoney.insights

import app.sync.HttpError
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Ask, poll and the retry queue in one class:
 * `ask`, `poll`, `flushPending`, `classify`.
 */
class AnalystService(
    private val transport: AnalystTransport,
    private val store: AnswerStore,
    private val now: () -> Long = { System.currentTimeMillis() },
    /** Poll interval in milliseconds. */
    private val pollMs: Long = AskQueue.POLL_MS,
) {
    /** Raw job responses by id, saved along with the history. */
    private val raws = hashMapOf<String, JsonElement>()

    // Code 0 (no response), timeouts, rate limits and server errors are worth retrying later, so
    // these questions are queued instead of failed.
    private fun queueable(error: HttpError): Boolean =
        error.code == 0 || error.code == 408 || error.code == 429 || error.code >= 500

    private fun saveOne(answer: Answer) {
        // Replaces any entry with the same id and moves it to the end; raw responses are saved
        // alongside.
        val merged = (store.history().filter { it.id != answer.id } + listOf(answer))
        store.save(merged, raws)
    }

    /**
     * Submit a question. Returns the job id on the server, or the reason why it
     * could not be submitted. When this returns [AskOutcome.Queued] the question is
     * saved locally and can be sent again by [flushPending].
     */
    suspend fun ask(question: String, symbols: List<String> = emptyList()): AskOutcome {
        // Questions are capped at 500 characters; an empty or whitespace-only one is rejected
        // without a network call.
        val clean = question.trim().take(500)
        if (clean.isEmpty()) return AskOutcome.Failed("Type a question first.")

        return try {
            val body = buildJsonObject {
                put("question", clean)
                // The symbols key is omitted when empty, and at most 8 symbols are sent.
                if (symbols.isNotEmpty())
                    put("symbols", buildJsonArray { symbols.take(8).forEach { add(JsonPrimitive(it)) } })
            }
            val data = transport.post(InsightsRoutes.ASK, body)
            val id = InsightsParse.jobStart(data)
                ?: return AskOutcome.Failed("The server did not return a job.")

            // Submitted: forget the local copy so it cannot be asked twice.
            store.savePending(AskQueue.remaining(store.pending(), clean))

            val placeholder = Answer(
                id = id, question = clean, status = "queued",
                text = null, evidence = emptyList(), studies = emptyList(),
                series = emptyList(), askedAt = now(), error = null,
            )
            // Filtering by id first keeps one history row even if the server repeats a job id.
            val newHistory = (store.history().filter { it.id != id } + listOf(placeholder))
            store.save(newHistory, raws)
            AskOutcome.Started(id)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not turned into a queued question.
            throw e
        } catch (e: Exception) {
            classify(e).also { outcome ->
                if (outcome is AskOutcome.Queued) {
                    store.savePending(AskQueue.add(store.pending(), clean))
                }
            }
        }
    }

    fun classify(e: Throwable): AskOutcome {
        val code = (e as? HttpError)?.code
        // 404 and 501 mean the server lacks this feature; checked before queueable because 501 is
        // at least 500.
        if (code == 404 || code == 501) return AskOutcome.NoServer
        if (e is HttpError && queueable(e)) return AskOutcome.Queued
        if (e is HttpError) return AskOutcome.Failed(InsightsPolicy.errorText(e.message ?: "Server error $code"))
        // Anything that is not an HTTP error is treated as a network failure and queued.
        return AskOutcome.Queued
    }

    /** Send every pending question while online. Returns the ids that were accepted. */
    suspend fun flushPending(): List<String> {
        val accepted = mutableListOf<String>()
        val queue = store.pending()
        // Stops at the first question that does not start, so later ones stay pending in order.
        for (q in queue) {
            when (val outcome = ask(q)) {
                is AskOutcome.Started -> accepted += outcome.id
                else -> {
                    // ask() queued q again at the back; the unsent questions keep their order.
                    store.savePending(queue.drop(accepted.size))
                    break
                }
            }
        }
        return accepted
    }

    /** Poll a job every [pollMs] until it finishes or [AskQueue.pollsLeft] says to stop. */
    suspend fun poll(id: String, question: String, askedAtMs: Long, onUpdate: (Answer) -> Unit): Answer {
        val started = now()
        var current = Answer(
            id = id, question = question, status = "queued",
            text = null, evidence = emptyList(), studies = emptyList(),
            series = emptyList(), askedAt = askedAtMs, error = null,
        )
        while (true) {
            try {
                val data = transport.get(InsightsRoutes.job(id))
                InsightsParse.answer(data, question, id, askedAtMs)?.let {
                    // The id is forced to the polled one so saveOne replaces the right row.
                    current = it.copy(id = id)
                    // Stored before saveOne so the raw response is written with this answer.
                    raws[id] = data
                    onUpdate(current)
                    saveOne(current)
                    if (!current.running) return current
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val code = (e as? HttpError)?.code
                if (code == 404 || code == 501) {
                    current = current.copy(status = "failed", error = NO_SERVER_TITLE)
                    onUpdate(current)
                    saveOne(current)
                    return current
                }
                // Other errors keep polling.
            }
            // The timeout result goes only to onUpdate and is not saved, so history keeps the last
            // server status.
            if (!AskQueue.pollsLeft(started, now())) {
                current = current.copy(
                    status = "failed",
                    error = "Still working after 3 minutes. Open this again later to see the answer.",
                )
                onUpdate(current)
                return current
            }
            // Waits only after a check, so the first poll runs immediately.
            delay(pollMs)
        }
    }

    /** What is saved, for the history list. */
    fun history(): List<Answer> = store.history()
    fun pending(): List<String> = store.pending()
}
