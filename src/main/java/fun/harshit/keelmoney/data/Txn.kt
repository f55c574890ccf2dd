package `fun`.harshit.keelmoney.data

import java.time.Instant
import java.time.LocalDate

// ── Transaction model ───────────────────────────────────────────────────────

/**
 * Normalized transaction. Timestamp canonical = epoch ms (tsMs); the calendar
 * date is DERIVED in IST. Debits carry a direction flag.
 */
data class Txn(
    val id: String,
    val tsMs: Long,
    val debit: Boolean,
    val amount: Double,
    val counterparty: String,
    val method: String = "",
    val status: String = "success",
    val account: String = "",
    val category: String = "",
    val personId: String? = null,
    val ownTransfer: Boolean = false,
    val utr: String = "",
) {
    /** Calendar date in IST — never the phone's TZ. */
    val date: LocalDate =
        Instant.ofEpochMilli(tsMs).atZone(IST).toLocalDate()

    /** Merchant key. */
    val key: String = Money.merchantKey(counterparty)

    /** Pretty merchant name. */
    val title: String = Money.pretty(counterparty).ifBlank { "Unknown" }

    /** Display category. */
    val categoryLabel: String =
        Money.categoryOf(category, counterparty, method, debit, personId != null)

    /** Counts toward totals / category breakdowns (not a failure or self-transfer). */
    val counts: Boolean
        get() = status == "success" && !ownTransfer
}
