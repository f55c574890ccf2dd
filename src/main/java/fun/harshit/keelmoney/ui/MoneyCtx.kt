package `fun`.harshit.keelmoney.ui

import `fun`.harshit.keelmoney.data.Comparison
import `fun`.harshit.keelmoney.data.Ledger
import `fun`.harshit.keelmoney.data.MonthStats
import `fun`.harshit.keelmoney.data.Recurring
import `fun`.harshit.keelmoney.data.Txn
import java.time.LocalDate
import java.time.YearMonth

/**
 * Immutable snapshot of the state the cards read, bundled into a single context instead of many
 * separate arguments.
 */
class MoneyCtx(
  val txns: List<Txn>,
  val ym: YearMonth,
  /** Today's date, used for the month comparison. */
  val today: java.time.LocalDate,
  val nowMs: Long,
  stats: MonthStats,
  val prev: MonthStats,
  val recurring: List<Recurring>,
  /** Called with the id of a selected transaction. */
  val select: (String) -> Unit,
  /** Month navigation, or null when there is none. */
  val nav: MonthNav? = null,
  /** True while the shown data is a cached copy. */
  val stale: Boolean = false,
  /** When txns was last fetched (millis). 0 = unknown. */
  val fetchedAt: Long = 0L,
  /** True while a fresh fetch is in flight. */
  val loading: Boolean = false,
  /** Requests a fresh fetch. */
  val onRefresh: () -> Unit = {},
  /** The currently selected value, or null. */
  val selected: String? = null,
) {
  // De-duplicate the month's transactions by id.
  val monthTxns: List<Txn> = Ledger.forMonth(txns, ym).distinctBy { it.id }
  // Stored exactly as passed in, so it must describe the same month as ym and monthTxns.
  val stats: MonthStats = stats
  // Computed once at construction; a later change to today needs a new MoneyCtx.
  val compare: Comparison = Ledger.compare(stats, prev, today)
}
