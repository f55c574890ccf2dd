/*
 * One month's spent and received totals, with daily and sliced breakdowns; net is received minus
 * spent.
 */
package `fun`.harshit.keelmoney.data

import java.time.YearMonth

data class MonthStats(
  val ym: YearMonth,
  val spent: Double,
  val received: Double,
  val count: Int,
  val daily: List<Double>,
  val categories: List<Slice>,
  val merchants: List<Slice>,
) {
  val net: Double get() = received - spent
}
