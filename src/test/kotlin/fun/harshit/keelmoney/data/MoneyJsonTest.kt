/*
 * Checks MoneyJson's lenient parsing: a bare array or one wrapped under "data" or "transactions",
 * alias field names, amounts written as text, and account objects. Rows missing what a transaction
 * needs, and non-object items, are dropped. Subscriptions need a name, and their period is read
 * from words.
 */
package `fun`.harshit.keelmoney.data

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.YearMonth

class MoneyJsonTest {
    private fun parse(s: String) = MoneyJson.transactions(Json.parseToJsonElement(s))

    @Test fun readsTheArrayAndTheWrappedFormWithAliases() {
        // Rows c (no time), d (no amount) and the string "junk" are expected to be dropped. Row e
        // uses the "at" and "value" aliases.
        val rows = """[
          {"id":"a","ts":"2025-03-05T09:05:00+05:30","amount":"₹1,250.50","direction":"debit","merchant":"SWIGGY@icici","method":"UPI","account":{"bank":"HDFC","last4":"1234"}},
          {"txn_id":"b","date":"2025-03-06","amount_inr":500,"type":"CR","name":"Ravi","person_id":"p1","account":"Savings"},
          {"id":"c","amount":10},
          {"id":"d","ts":1741000000},
          {"id":"e","at":1741000000,"value":99,"own_transfer":true,"status":"SUCCESS"},
          "junk"
        ]"""
        val plain = parse(rows)
        assertEquals(parse("""{"data":$rows}"""), plain)
        assertEquals(parse("""{"transactions":$rows}"""), plain)
        // The rows come back newest first: b on 6 March, a on 5 March, then e.
        assertEquals(listOf("b", "a", "e"), plain.map { it.id })
        val a = plain[1]
        // "₹1,250.50" loses the rupee sign and the thousands comma.
        assertEquals(1250.5, a.amount, 0.0)
        assertEquals("UPI", a.method)
        // An account object becomes the bank name, two dots and the last four digits;
        // "SWIGGY@icici" becomes the title "Swiggy".
        assertEquals("HDFC ••1234", a.account)
        assertEquals("Swiggy", a.title)
        val b = plain[0]
        assertFalse(b.debit)
        assertEquals("p1", b.personId)
        // A timestamp in seconds is scaled to milliseconds.
        assertEquals(1741000000000L, plain[2].tsMs)
        // An own transfer is parsed but does not count.
        assertFalse(plain[2].counts)
        val march = Ledger.stats(plain, YearMonth.of(2025, 3))
        // March: only a is spent. b is a credit, and e is an own transfer in March that does not
        // count, so count is 2 (a and b).
        assertEquals(1250.5, march.spent, 0.0)
        assertEquals(2, march.count)
    }

    @Test fun subscriptionsNeedANameAndReadThePeriod() {
        // The nameless middle row is dropped. "monthly" reads as 30 days, and an unknown period
        // gives null. A missing amount reads as 0.0, and "649" as text is parsed.
        val subs = MoneyJson.subscriptions(Json.parseToJsonElement(
            """{"subscriptions":[{"merchant":"Netflix","amount":"649","period":"monthly","next_due":"2025-04-02"},{"amount":5},{"name":"Gym","period":"fortnight?"}]}"""))
        assertEquals(listOf("Netflix", "Gym"), subs.map { it.merchant })
        assertEquals(30, subs[0].periodDays)
        assertEquals(649.0, subs[0].amount, 0.0)
        assertNull(subs[1].periodDays)
        assertEquals(0.0, subs[1].amount, 0.0)
    }
}
