package `fun`.harshit.keelmoney.data

/** A server subscription row — raw fields. */
data class ServerSub(
    val merchant: String,
    val amount: Double,
    val periodDays: Int?,
    val lastSeenMs: Long?,
    val nextDueMs: Long?,
)
