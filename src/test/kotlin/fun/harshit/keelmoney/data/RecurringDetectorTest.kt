/*
 * Checks RecurringDetector on made-up charges: four monthly Netflix charges, four Cafe charges
 * with irregular gaps, and three weekly Gym charges. Only Netflix becomes a plan, and it drops out
 * once two cycles are missed. merge() joins server rows to detected plans by case-insensitive name
 * and keeps the detected amount and count.
 */
package `fun`.harshit.keelmoney.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class RecurringDetectorTest {
    private fun at(d: LocalDate) = d.atTime(12, 0).atZone(IST).toInstant().toEpochMilli()
    /**
     * Each charge's id joins the name and the date, so ids are unique.
     */
    private fun charge(cp: String, d: LocalDate, amt: Double) = Txn("$cp$d", at(d), true, amt, cp)

    private val start = LocalDate.parse("2025-01-10")
    private val txns =
        (0L..3L).map { charge("Netflix", start.plusMonths(it), 649.0) } +
            // Irregular gaps are no plan.
            listOf(3L, 13L, 40L, 41L).map { charge("Cafe", start.plusDays(it), 120.0) } +
            // Weekly needs four charges; three are not enough.
            (0L..2L).map { charge("Gym", start.plusWeeks(it), 300.0) }

    @Test fun detectsAMonthlyPlanAndMergesServerRows() {
        val now = at(LocalDate.parse("2025-04-20"))
        val found = RecurringDetector.detect(txns, now)
        assertEquals(listOf("netflix"), found.map { it.key })
        val n = found[0]
        assertEquals(30, n.periodDays)
        assertEquals(4, n.count)
        // The next charge is one cycle after the last, 10 April, so 10 May.
        assertEquals(at(LocalDate.parse("2025-05-10")), n.nextMs)
        // Two missed cycles drop the plan.
        assertTrue(RecurringDetector.detect(txns, at(LocalDate.parse("2025-06-11"))).isEmpty())

        val merged = RecurringDetector.merge(found, listOf(
            ServerSub("NETFLIX", 0.0, null, null, null),
            ServerSub("Spotify", 119.0, 30, at(LocalDate.parse("2025-04-01")), null),
        ))
        // Spotify, due 1 May, sorts ahead of Netflix, due 10 May. The server row dated 1 April
        // with a 30-day period reads as 1 May.
        assertEquals(listOf("spotify", "netflix"), merged.map { it.key })
        val netflix = merged[1]
        assertTrue(netflix.fromServer)
        // The server row for NETFLIX has amount 0, so the merged plan keeps the detected 649 and
        // count 4 but is marked as from the server.
        assertEquals(649.0, netflix.amount, 0.0)
        assertEquals(4, netflix.count)
        assertEquals(at(LocalDate.parse("2025-05-01")), merged[0].nextMs)
        assertEquals("Monthly", merged[0].periodName)
    }
}
