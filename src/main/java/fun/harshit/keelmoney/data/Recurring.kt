/*
 * A repeating payment with its due state, days left and monthly-equivalent cost.
 */
package `fun`.harshit.keelmoney.data

/** A recurring payment. */
data class Recurring(
  val key: String,
  val merchant: String,
  val amount: Double,
  val periodDays: Int,
  val lastMs: Long,
  val nextMs: Long,
  val count: Int,
  val fromServer: Boolean,
) {
  val periodName: String get() = Money.periodName(periodDays)
  fun overdue(nowMs: Long): Boolean = nextMs < nowMs - DAY_MS
  fun daysUntil(nowMs: Long): Long = Math.floorDiv(nextMs - nowMs, DAY_MS)
  /**
   * 300 every 91 days gives 300 × 30.4375 / 91 ≈ 100.34 a month.
   */
  val monthly: Double get() = amount * (365.25 / 12.0) / periodDays
}
