package `fun`.harshit.keelmoney.insights

/**
 * Pure logic of the analyst ask queue: questions trimmed, deduped and kept FIFO,
 * capped at [MAX_PENDING]. The queue holds only question strings ([pending]).
 */
object AskQueue {
    const val MAX_PENDING = 10
    const val MAX_HISTORY = 20
    const val POLL_MS = 3_000L
    const val MAX_WAIT_MS = 180_000L

    fun add(pending: List<String>, q: String): List<String> {
        val key = q.trim().take(500)
        if (key.isEmpty()) return pending
        // A case-insensitive repeat moves to the back, and past ten the oldest drop; [a,b] plus
        // "A" gives [b,A].
        return (pending.filterNot { it.equals(key, ignoreCase = true) } + key).takeLast(MAX_PENDING)
    }

    /** The queue without [sent], kept in FIFO order. */
    fun remaining(pending: List<String>, sent: String): List<String> =
        pending.filterNot { it == sent }

    /** Distinct ids, newest-first, capped at [MAX_HISTORY]. */
    fun trimHistory(list: List<Answer>): List<Answer> =
        list
            .sortedByDescending { it.askedAt }
            .distinctBy { it.id }
            .take(MAX_HISTORY)

    /** Keep polling while the wall-clock elapsed is under the cap. */
    fun pollsLeft(startedMs: Long, nowMs: Long): Boolean = nowMs - startedMs < MAX_WAIT_MS
}
