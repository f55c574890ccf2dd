/*
 * Checks paper trading strategies against the stub server. One test follows a strategy from
 * creation through stop, start, reset and deletion, along with its chart. The other goes live with
 * a one-time code and uses the kill switch, gated by the Handover flags. Before each test,
 * MarketsStub.start resets Paper and the stub's state.
 */
package `fun`.harshit.keelmoney.markets

import android.app.Application
import `fun`.harshit.keelmoney.markets.data.Paper
import `fun`.harshit.keelmoney.markets.handover.Handover
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StandInKeyStore
import sync.ApiException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaperTest {
    @Before fun setUp() = MarketsStub.start(RuntimeEnvironment.getApplication())

    /**
     * Runs the block expecting an ApiException and returns its HTTP code; the cast fails the test
     * if the block succeeds or throws anything else.
     */
    private suspend fun code(block: suspend () -> Unit) = (runCatching { block() }.exceptionOrNull() as ApiException).code

    @Test fun aStrategyCreatedStartedStoppedResetAndDeletedWithItsChart() = runBlocking<Unit> {
        // The strategy is created through a stub control route, and its generated id is read from
        // the reply.
        val id = MarketsStub.call("POST", "/_stub/paper",
            """{"name": "BTC fast cross", "symbol": "BTCUSDT", "interval": "1h", "capital": 5000, "days": 20, "fast": 3}""")["id"]!!.jsonPrimitive.content
        Paper.refresh(true)
        // The stub's existing "btc-cross" comes first, then the new strategy.
        assertEquals(listOf("btc-cross", id), Paper.state.value.items.map { it.id })
        Paper.control(id, "stop")
        assertEquals("stopped", Paper.byId(id)!!.status)
        Paper.control(id, "start")
        val s = Paper.detail(id, true)
        assertEquals("running", s.status)
        // detail with true loads the full record: an equity series of more than 100 points and at
        // least one trade.
        assertTrue(s.hasDetail && s.equitySeries!!.size > 100 && s.trades.isNotEmpty())
        val chart = Paper.chart(s, "BTCUSDT", "1h", true)
        // The chart starts no later than the first trade's entry, so that trade falls on it.
        assertTrue(chart.candles.first().t <= s.trades.first().tEntry)
        assertEquals(s.trades.map { it.id }, chart.trades.map { it.id })
        Paper.control(id, "reset", 2000.0)
        val fresh = Paper.detail(id, true)
        // Reset with 2000 sets the starting capital and clears the trades.
        assertEquals(2000.0 to 0, fresh.capital0 to fresh.trades.size)
        Paper.remove(id)
        assertNull(Paper.byId(id))
        // Once removed, the strategy's detail is answered with 404.
        assertEquals(404, code { Paper.detail(id, true) })
    }

    @Test fun goLiveWithOtpConfirmAndTheKillSwitch() = runBlocking<Unit> {
        StandInKeyStore.install()
        Paper.refresh(true)
        // Handed over to Keel Markets (the module off here): live trading is blocked.
        Handover.enabled = false
        // 423 comes back both with the module off and with it on but live trading not allowed.
        assertEquals(423, code { Paper.goLive("btc-cross") })
        Handover.enabled = true
        assertEquals(423, code { Paper.goLive("btc-cross") })
        Handover.liveAllowed = true
        // goLive returns a time later than now.
        assertTrue(Paper.goLive("btc-cross") > System.currentTimeMillis())
        val otp = MarketsStub.call("GET", "/_stub/otp/btc-cross")["otp"]!!.jsonPrimitive.content
        // A wrong code is made from the real one plus one, kept to six digits: "000123" gives
        // "000124", and "999999" gives "000000". It is refused with 403.
        assertEquals(403, code { Paper.confirmLive("btc-cross", (otp.toInt() + 1).toString().takeLast(6).padStart(6, '0')) })
        val token = Paper.confirmLive("btc-cross", otp)
        // The token that confirmLive returns is also stored under the strategy id.
        assertEquals(token, Paper.storedToken("btc-cross"))
        assertEquals("live", Paper.byId("btc-cross")!!.mode)
        Paper.kill("btc-cross", token, true)
        assertNull(Paper.storedToken("btc-cross"))
        // The kill switch removes the stored token and leaves the strategy killed and back in
        // paper mode.
        assertEquals("killed" to "paper", Paper.byId("btc-cross")!!.let { it.status to it.mode })
        // Handing back switches live trading off for good.
        Handover.enabled = false
        Handover.enabled = true
        assertFalse(Handover.liveAllowed)
    }
}
