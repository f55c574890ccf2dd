package `fun`.harshit.keelmoney.data

import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit

// ── Recurring detection + server merge (RecurringDetector.kt) ───────────────

/**
 * Recurring / subscription detection from patterns.
 *
 * Group outgoing, counting txns by normalized counterparty. A merchant is
 * recurring if its median gap between charges matches a known billing cadence
 * (weekly/biweekly/monthly/quarterly/yearly) consistently. The server's
 * subscription rows are overlaid on top by merge().
 */
object RecurringDetector {
    /** Snap a day-gap to a billing cadence, or null if it's not a plan. */
    private fun classify(gap: Double): Int? = when {
        // Gaps between bands, such as 10 days or a median of 8.5, are not a plan.
        gap in 6.0..8.0 -> 7
        gap in 13.0..16.0 -> 14
        gap in 26.0..35.0 -> 30
        gap in 85.0..96.0 -> 91
        gap in 350.0..380.0 -> 365
        else -> null
    }

    private fun median(v: List<Double>): Double {
        val s = v.sorted()
        return if (s.size % 2 == 1) s[s.size / 2] else (s[s.size / 2 - 1] + s[s.size / 2]) / 2.0
    }

    /**
     * Monthly, quarterly and yearly cycles step by calendar months, so the billing day holds. Jan
     * 31 plus one month clamps to Feb 28 or 29.
     */
    fun advance(d: LocalDate, period: Int): LocalDate = when (period) {
        30 -> d.plusMonths(1)
        91 -> d.plusMonths(3)
        365 -> d.plusYears(1)
        else -> d.plusDays(period.toLong())
    }

    fun detect(txns: List<Txn>, nowMs: Long): List<Recurring> {
        val nowDate = Instant.ofEpochMilli(nowMs).atZone(IST).toLocalDate()
        val out = mutableListOf<Recurring>()
        val byKey = txns.filter { it.debit && it.counts }.groupBy { it.key }
        for ((key, all) in byKey) {
            val g0 = all.sortedBy { it.tsMs }
            // One charge per billing cycle: collapse same-date rows.
            val g = mutableListOf<Txn>()
            for (o in g0) {
                // The earliest row of each date is kept.
                if (g.isNotEmpty() && o.date == g.last().date) continue
                g.add(o)
            }
            // At least 3 charges are needed; a weekly cadence needs a 4th.
            if (g.size < 3) continue
            val gaps = g.zipWithNext { a, b ->
                ChronoUnit.DAYS.between(a.date, b.date).toDouble()
            }
            val period = classify(median(gaps)) ?: continue
            if (period == 7 && g.size < 4) continue
            // Cadence consistency: at least 70% of the gaps must sit on the
            // detected cycle.
            val tol = maxOf(2.0, 0.25 * period)
            // The tolerance is a quarter of the cycle with a 2-day floor: 7.5 days for monthly, 2
            // for weekly.
            if (gaps.count { kotlin.math.abs(it - period) <= tol } < gaps.size * 0.7) continue
            // Amount consistency: at least 60% of the charges must be close to
            // the median amount.
            val m = median(g.map { it.amount })
            // The 12% band has a floor of 10, which dominates below a median of about 83.3. A
            // median of 499 allows ±59.88.
            val amtTol = maxOf(m * 0.12, 10.0)
            if (g.count { kotlin.math.abs(it.amount - m) <= amtTol } < g.size * 0.6) continue
            val last = g.last()
            // Next expected charge is one cycle after the last one; drop plans
            // whose following cycle has already passed.
            val next = advance(last.date, period)
            // Keeps a plan until a second cycle passes, so one missed charge is tolerated. For
            // example, a monthly plan last charged Jan 10 expects Feb 10 and stays listed through
            // Mar 10.
            if (advance(next, period) >= nowDate) {
                out.add(Recurring(key, last.title, last.amount, period, last.tsMs, atMidday(next), g.size, false))
            }
        }
        return out.sortedBy { it.nextMs }
    }

    private fun atMidday(d: LocalDate): Long =
        d.atTime(12, 0).atZone(IST).toInstant().toEpochMilli()

    /**
     * Combined recurring view: every DETECTED recurring payment merged with
     * the server's subscription rows. Server rows get the server's
     * amount/period where present; everything else stays detected.
     */
    fun merge(detected: List<Recurring>, server: List<ServerSub>): List<Recurring> {
        val map = LinkedHashMap<String, Recurring>()
        for (d in detected) map[d.key] = d
        for (s in server) {
            // A server row replaces a detected row with the same key, but keeps its count.
            val k = Money.merchantKey(s.merchant)
            val base = map[k]
            val period = s.periodDays ?: base?.periodDays ?: 30
            val last = s.lastSeenMs ?: base?.lastMs ?: 0L
            val next = s.nextDueMs
                ?: base?.nextMs
                ?: if (last > 0L) atMidday(advance(Instant.ofEpochMilli(last).atZone(IST).toLocalDate(), period)) else 0L
            map[k] = Recurring(
                k,
                Money.pretty(s.merchant),
                if (s.amount > 0) s.amount else (base?.amount ?: 0.0),
                period,
                last,
                next,
                base?.count ?: 0,
                true,
            )
        }
        return map.values.sortedWith(compareBy({ nextDueSortKey(it) }, { merchantSortKey(it) }))
    }

    private fun merchantSortKey(s: Recurring): String = s.merchant

    private fun nextDueSortKey(s: Recurring): Long = if (s.nextMs == 0L) Long.MAX_VALUE else s.nextMs
}
