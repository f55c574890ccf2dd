/*
 * Runs MoneyApi against the stub server in a plain Application. It checks that the ledger loads
 * and parses into known numbers for last month, and that a 503 returns the saved copy marked
 * stale. It also checks the friendly texts for a missing token and an unreachable server. The stub
 * is set back to normal answers, and keel.server back to the stub, whatever the outcome.
 */
package `fun`.harshit.keelmoney.data

import android.app.Application
import `fun`.harshit.keelmoney.MoneyEnv
import `fun`.harshit.keelmoney.StubServer
import app.sync.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.YearMonth

// KeelMoneyApp is not in the build yet, so these run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoneyApiTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The stub must run and keel.server point at it before MoneyEnv.init, since each test calls
     * the server.
     */
    @Before fun setUp() {
        StubServer.start()
        MoneyEnv.init(app)
    }

    @Test fun theLedgerLoadsAndA503GivesTheSavedCopy() = runBlocking<Unit> {
        System.setProperty("keel.token", "t1")
        assertTrue(MoneyEnv.resolveToken())
        val d = MoneyApi.ledger()
        // A fresh load is not stale, and the stub returns two subscriptions.
        assertEquals(false to 2, d.stale to d.subs.size)
        // Last month in stubs/data/ledger.json: 17 rows, less an own transfer and a failed payment.
        val last = YearMonth.now(IST).minusMonths(1)
        val s = Ledger.stats(d.txns, last)
        assertEquals(listOf(29637.0, 86999.0, 15.0, 17.0),
            listOf(s.spent, s.received, s.count.toDouble(), Ledger.forMonth(d.txns, last).size.toDouble()))
        val plans = RecurringDetector.detect(d.txns, System.currentTimeMillis()).associate { it.key to it.periodDays }
        assertEquals(mapOf("netflix" to 30, "country delight" to 7), plans)

        // Every /actions/ route now answers 503. The ledger falls back to the copy saved by the
        // load above, and finally restores normal answers for later tests.
        StubServer.status(503)
        try {
            val saved = MoneyApi.ledger()
            assertEquals(true to d.txns, saved.stale to saved.txns)
        } finally {
            StubServer.status(0)
        }
    }

    @Test fun friendlyTextsForNoTokenAndNoServer() = runBlocking<Unit> {
        // A token provider that returns null gives an error that friendly() reports as a rejected
        // token.
        val noToken = runCatching { ApiClient({ null }, app.cacheDir).get("/actions/money/transactions") }
        assertEquals("Token rejected (401). Add or check the tracker token in Settings.",
            MoneyApi.friendly(noToken.exceptionOrNull()!!, "money"))
        // Nothing listens on port 1 of loopback, so the load fails to connect. StubServer.start()
        // then points keel.server back at the stub before the assertion can fail.
        System.setProperty("keel.server", "http://127.0.0.1:1")
        val down = runCatching { MoneyApi.ledger() }
        StubServer.start()
        assertEquals("No connection to the server. Check your network and try again.",
            MoneyApi.friendly(down.exceptionOrNull()!!, "money"))
    }
}
