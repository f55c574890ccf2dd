/*
 * Exercises Ledger's pure functions over seven fixed transactions: month stats, month-to-date
 * comparison, the month list, parties and search. The data mixes case in a counterparty's name, a
 * credit with a person and reference, and a failed payment, so each function's handling of these
 * shows in the expected numbers.
 */
package `fun`.harshit.keelmoney.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.YearMonth

class LedgerTest {
    /**
     * Noon in IST keeps each timestamp on its stated date, with no shift near midnight.
     */
    private fun at(d: String) = LocalDate.parse(d).atTime(12, 0).atZone(IST).toInstant().toEpochMilli()
    private fun txn(id: String, d: String, amt: Double, cp: String, debit: Boolean = true, status: String = "success", person: String? = null, utr: String = "") =
        Txn(id, at(d), debit, amt, cp, method = "UPI", status = status, category = "", personId = person, utr = utr)

    private val txns = listOf(
        txn("1", "2025-02-02", 100.0, "Swiggy"),
        txn("2", "2025-02-20", 900.0, "Amazon"),
        txn("3", "2025-03-01", 200.0, "swiggy"),
        txn("4", "2025-03-03", 50.0, "Ravi", person = "p9"),
        txn("5", "2025-03-04", 1000.0, "Ravi", debit = false, person = "p9", utr = "4321"),
        txn("6", "2025-03-05", 700.0, "Amazon", status = "failed"),
        txn("7", "2025-03-20", 300.0, "Amazon"),
    )

    @Test fun monthStatsAndComparisonToDate() {
        val mar = Ledger.stats(txns, YearMonth.of(2025, 3))
        val feb = Ledger.stats(txns, YearMonth.of(2025, 2))
        // March: spent 200 + 50 + 300 = 550, and the failed 700 is left out; received is Ravi's
        // 1000 credit. count 4 covers rows 3, 4, 5 and 7, and daily[0] is 1 March's 200.
        assertEquals(550.0, mar.spent, 0.0)
        assertEquals(1000.0, mar.received, 0.0)
        assertEquals(4, mar.count)
        assertEquals(200.0, mar.daily[0], 0.0)
        // Merchants run by amount: Amazon 300, Swiggy 200, Ravi 50. The label reads "Swiggy"
        // though March's only row is lowercase.
        assertEquals(listOf("Amazon", "Swiggy", "Ravi"), mar.merchants.map { it.label })
        assertEquals(listOf(300.0, 200.0, 50.0), mar.categories.map { it.amount }.sortedDescending())
        // On 10 March both months are summed over days 1 to 10 only.
        val toDate = Ledger.compare(mar, feb, LocalDate.parse("2025-03-10"))
        // To 10 March: March 200 + 50 = 250 against February's 100 from the 2nd, since the 900 on
        // 20 Feb is past day 10. Then pct = (250 − 100) / 100 × 100 = 150.
        assertEquals(Comparison(250.0, 100.0, true), toDate)
        assertEquals(150.0, toDate.pct!!, 1e-9)
        // A past month compares whole months.
        assertEquals(Comparison(550.0, 1000.0, false), Ledger.compare(mar, feb, LocalDate.parse("2025-04-02")))
        // January has no spending, so there is no base and pct is null.
        assertNull(Ledger.compare(feb, Ledger.stats(txns, YearMonth.of(2025, 1)), LocalDate.parse("2025-04-02")).pct)
        // Months run newest first, from the given month back to the oldest transaction's month,
        // and April is listed though it has no rows.
        assertEquals(listOf(YearMonth.of(2025, 4), YearMonth.of(2025, 3), YearMonth.of(2025, 2)), Ledger.months(txns, YearMonth.of(2025, 4)))
    }

    @Test fun partiesTotalBothWaysAndSortByVolume() {
        val parties = Ledger.parties(txns)
        // Keys are lowercase, so "Swiggy" and "swiggy" merge. The order is by volume both ways:
        // amazon 1200, ravi 50 + 1000 = 1050, swiggy 300.
        assertEquals(listOf("amazon", "ravi", "swiggy"), parties.map { it.key })
        val ravi = parties[1]
        assertEquals(50.0, ravi.paid, 0.0)
        assertEquals(1000.0, ravi.received, 0.0)
        assertEquals("p9", ravi.personId)
        // The failed payment is left out.
        assertEquals(1200.0, parties[0].paid, 0.0)
        assertEquals(at("2025-03-20"), parties[0].lastMs)
    }

    @Test fun searchMatchesNameCategoryReferenceAndAmount() {
        // The query is trimmed and matched case-insensitively against names.
        assertEquals(listOf("3", "1"), Ledger.search(txns, " SWIG ").map { it.id }.sortedDescending())
        assertEquals(listOf("5"), Ledger.search(txns, "4321").map { it.id })
        // Amounts match as text with two decimals.
        assertEquals(listOf("2"), Ledger.search(txns, "900.00").map { it.id })
        assertTrue(Ledger.search(txns, "people").all { it.personId == "p9" })
        // A blank query returns the input list unchanged.
        assertEquals(txns, Ledger.search(txns, "  "))
    }
}
