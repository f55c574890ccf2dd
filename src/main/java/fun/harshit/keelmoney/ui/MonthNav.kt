package `fun`.harshit.keelmoney.ui

import java.time.YearMonth

/**
 * Month navigation: the selected month, the current calendar month, and the pick and open
 * callbacks.
 */
class MonthNav(
  val ym: YearMonth,
  val now: YearMonth,
  val onPick: (YearMonth) -> Unit,
  val onOpen: () -> Unit,
)
