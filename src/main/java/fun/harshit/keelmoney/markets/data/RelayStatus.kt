package `fun`.harshit.keelmoney.markets.data

/** Relay health: whether it is failing, when to retry and when the last tick arrived. */
data class RelayStatus(
    val failing: Boolean = false,
    /** Epoch ms at which to retry (0 = none). */
    val retryAtMs: Long = 0,
    /** Epoch ms of the last tick (0 = unknown). */
    val lastTickMs: Long = 0,
)
