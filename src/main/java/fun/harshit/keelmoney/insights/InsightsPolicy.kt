/*
 * Classifies cached insight data as never fetched, fresh or stale, and sets how long each route
 * stays fresh. Every TTL is raised to at least MIN_POLL_MS. A forced refresh is allowed when
 * nothing has been fetched or when that interval has passed. errorText picks user text from the
 * first status code found in a message.
 */
package `fun`.harshit.keelmoney.insights

/**
 * Cache freshness, polling interval and error-text policy for market insights.
 */
object InsightsPolicy {
    const val MIN_POLL_MS = 60_000L

    enum class Cache { Never, Fresh, Stale }

    /**
     * The bound is inclusive, so with a 300000 ms TTL an age of exactly 300000 ms is still Fresh.
     */
    fun cache(fetchedAt: Long, now: Long, ttlMs: Long): Cache = when {
        fetchedAt <= 0 -> Cache.Never
        now - fetchedAt <= ttlMs -> Cache.Fresh
        else -> Cache.Stale
    }

    fun allowForce(fetchedAt: Long, now: Long): Boolean =
        fetchedAt <= 0 || now - fetchedAt >= MIN_POLL_MS

    fun ttlMs(route: String, interval: String? = null): Long = when (route) {
        "overview" -> 5 * 60_000L
        "month" -> 60 * 60_000L
        "events" -> 2 * 60_000L
        "event" -> 5 * 60_000L
        "chart" -> when (interval) {
            "5m" -> 60_000L
            "15m" -> 3 * 60_000L
            "1h" -> 5 * 60_000L
            else -> 30 * 60_000L
        }
        "symbols" -> 6 * 60 * 60_000L
        else -> 5 * 60_000L
    }.coerceAtLeast(MIN_POLL_MS)

    fun errorText(message: String?): String {
        val msg = message.orEmpty()
        // Word boundaries keep codes inside longer numbers from matching, so 14040 matches
        // nothing. A 500 falls to the generic problem text.
        return Regex("\\b(404|501|401|403|429|5\\d\\d)\\b").find(msg)?.value?.let { code ->
            when (code) {
                "401", "403" -> "Keel could not sign in to your server. Open the Keel launcher once and try again."
                "404", "501" -> NO_SERVER_TITLE
                "429" -> "Your server asked to slow down. Try again in a minute."
                else -> "Your server had a problem ($code). Try again later."
            }
        } ?: if (msg.isBlank()) {
            "Could not reach your server."
        } else {
            "Could not reach your server. Check your connection."
        }
    }

    fun isNoServer(message: String?): Boolean = errorText(message) == NO_SERVER_TITLE
}
