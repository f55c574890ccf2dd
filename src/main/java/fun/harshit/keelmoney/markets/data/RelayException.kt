package `fun`.harshit.keelmoney.markets.data

/**
 * Relay call failure. unavailable=true means the relay is momentarily out, a transient
 * condition rather than a hard fault.
 */
class RelayException(
    message: String,
    val code: Int = 0,
    val retryAfterMs: Long? = null,
    val unavailable: Boolean = false,
) : Exception(message)
