package `fun`.harshit.keelmoney.data

import java.time.LocalDate
import java.time.YearMonth

// Client-side analytics over the transactions list.
object Ledger {
    fun forMonth(txns: List<Txn>, ym: YearMonth): List<Txn> =
        txns.filter { YearMonth.from(it.date) == ym }

    // Distinct months present in the data plus the current month, newest-first.
    fun months(txns: List<Txn>, now: YearMonth): List<YearMonth> =
        (txns.map { YearMonth.from(it.date) } + now).distinct()
            .filter { it <= now }
            .sortedDescending()

    fun stats(txns: List<Txn>, ym: YearMonth): MonthStats {
        val days = ym.lengthOfMonth()
        // Only transactions with counts set reach the totals, the count and the slices.
        val m = forMonth(txns, ym).filter { it.counts }
        val daily = DoubleArray(days)
        var spent = 0.0
        var income = 0.0
        for (t in m) {
            if (t.debit) {
                spent += t.amount
                // dayOfMonth is 1-based, so day 1 lands at index 0; only debits feed the daily
                // series.
                daily[t.date.dayOfMonth - 1] += t.amount
            } else {
                income += t.amount
            }
        }
        // Debits only, bucketed by category label and by party key.
        val debited = m.filter { it.debit }
        val cats = debited.groupBy { it.categoryLabel }.map { (label, txs) ->
            Slice(label, label, txs.sumOf { it.amount }, txs.size)
        }.sortedByDescending { it.amount }
        // Slices are keyed by party key but labelled with its most frequent title.
        val parties = debited.groupBy { it.key }.map { (key, txs) ->
            Slice(key, bestLabel(txs), txs.sumOf { it.amount }, txs.size)
        }.sortedByDescending { it.amount }
        return MonthStats(ym, spent, income, m.size, daily.toList(), cats, parties)
    }

    // Compare this month to the previous, to date. Caps both months at today's
    // day-of-month.
    fun compare(cur: MonthStats, prev: MonthStats, today: LocalDate): Comparison {
        val isCurrentMonth = YearMonth.from(today) == cur.ym
        if (!isCurrentMonth) {
            // Not the current month: compare full-month totals.
            return Comparison(cur.spent, prev.spent, partial = false)
        }
        // On the 10th, both sums cover days 1 through 10 only.
        val n = today.dayOfMonth
        val c = cur.daily.take(n).sumOf { it }
        // On 31 March the previous month is February, so its sum covers all 28 or 29 days.
        val p = prev.daily.take(n.coerceAtMost(prev.daily.size)).sumOf { it }
        return Comparison(c, p, partial = true)
    }

    // Counting transactions grouped by party key, with paid/received totals, the
    // latest timestamp and the most recent person id, sorted by volume.
    fun parties(txns: List<Txn>): List<Party> =
        txns.filter { it.counts }.groupBy { it.key }.map { (key, txs) ->
            Party(
                key,
                bestLabel(txs),
                txs.filter { it.debit }.sumOf { it.amount },
                txs.filter { !it.debit }.sumOf { it.amount },
                txs.size,
                txs.maxOf { it.tsMs },
                txs.sortedByDescending { it.tsMs }
                    .firstNotNullOfOrNull { it.personId },
            )
        }.sortedByDescending { it.volume }

    // Most frequent title among the given transactions.
    private fun bestLabel(txs: List<Txn>): String =
        txs.groupingBy { it.title }.eachCount().maxByOrNull { it.value }?.key ?: "Unknown"

    fun search(txns: List<Txn>, q: String): List<Txn> {
        val s = q.trim().lowercase()
        // A blank or whitespace-only query returns the input list unchanged.
        if (s.isEmpty()) return txns
        return txns.filter { t ->
            t.title.lowercase().contains(s)
                || t.categoryLabel.lowercase().contains(s)
                || t.account.lowercase().contains(s)
                || t.utr.contains(s)
                || t.method.lowercase().contains(s)
                || Money.rupeesExact(t.amount).replace(",", "").contains(s.replace(",", ""))
        }
    }
}
