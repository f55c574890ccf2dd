/*
 * Checks the markets data layer against the stub server: watchlist storage and quotes, the
 * perpetuals board, candles with local and server indicators, the calendar, crypto loads through
 * the relay, the relay socket, and the 401 message. Before each test, MarketsStub.start sets the
 * token to "t1", initialises MarketsEnv, and resets Paper and the stub's state.
 */
package `fun`.harshit.keelmoney.markets

import android.app.Application
import `fun`.harshit.keelmoney.StubServer
import `fun`.harshit.keelmoney.markets.data.Indicators
import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.MarketRelay
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// KeelMoneyApp is not in the build yet, so these run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MarketsDataTest {
    @Before fun setUp() = MarketsStub.start(RuntimeEnvironment.getApplication())

    @Test fun quotesAndBoardRowsForTheWatchlist() = runBlocking<Unit> {
        val watch = listOf("US" to "AAPL", "Binance" to "BTCUSDT", "NSE" to "^NSEI")
        MarketBoard.saveWatchlist(watch)
        // The watchlist is stored as "market|symbol" pairs joined by ';', in the saved order.
        assertEquals("US|AAPL;Binance|BTCUSDT;NSE|^NSEI", MarketsEnv.kvGet("mk_watch"))
        // The stub has no price series for ^NSEI, so its quote is left out.
        val q = MarketBoard.quotes(watch)
        // The keys keep the watchlist order, and the pair with no stub data is dropped rather than
        // given an empty quote.
        assertEquals(watch.take(2), q.keys.toList())
        assertEquals(24, q.getValue(watch[0]).spark.size)
        val board = MarketBoard.perpBoard()
        assertEquals(listOf("BTCUSDT", "ETHUSDT", "SOLUSDT"), board.map { it.symbol })
        // Funding and basis of the first row, BTCUSDT, as percentages.
        assertEquals(listOf(0.01, 0.04), listOf(board[0].fundingPct, board[0].basisPct))
    }

    @Test fun candlesWithIndicatorsComputedOnThem() = runBlocking<Unit> {
        val d = Markets.load("US", "AAPL", "1d", 300)
        // All 300 requested candles come back, and last equals the close of the final candle.
        assertEquals(300 to d.candles.last().c, d.candles.size to d.last)
        // The pane decoded from "rsi" carries guide levels at 30 and 70, and its latest value must
        // lie within 0 to 100.
        val rsi = Indicators.pane(Inst.decode("rsi")!!, d.candles)!!
        assertEquals(listOf(30.0, 70.0), rsi.levels)
        assertTrue(rsi.lines[0].v.last() in 0.0..100.0)
        assertEquals(listOf("sma", "ema", "rsi", "macd"), ServerIndicators.catalog(true).map { it.name })
        // The server SMA of length 10 must be an overlay and match the local SMA of the same
        // closes to within 1e-4.
        val sma = ServerIndicators.compute(Inst("srv:sma", listOf(10.0)), d.candles, 0xFFFFFFFF)!!
        val local = Indicators.sma(DoubleArray(300) { d.candles[it].c }, 10)
        assertTrue(sma.overlay)
        assertEquals(local.last(), sma.lines[0].v.last(), 1e-4)
    }

    @Test fun calendarEvents() = runBlocking<Unit> {
        val events = MarketBoard.calendar()
        assertEquals(8, events.size)
        // Comparing with a copy sorted by timeMs shows the calendar arrives in time order.
        assertEquals(events.sortedBy { it.timeMs }, events)
        assertEquals("CPI m/m" to "US", events[4].title to events[4].country)
    }

    @Test fun cryptoRowsThroughTheRelay() = runBlocking<Unit> {
        // 1500 one-minute candles come in two pages, without a gap.
        val spot = Markets.load("Binance", "BTCUSDT", "1m", 1500)
        assertEquals(1500, spot.candles.size)
        // Every neighbouring pair is exactly 60 000 ms apart, which shows that the two pages join
        // with neither a gap nor an overlap.
        assertTrue(spot.candles.zipWithNext().all { (a, b) -> b.t - a.t == 60_000L })
        val perp = Markets.load("Binance Perp", "ETHUSDT", "1h", 200)
        // extra is passed as the failure message, so a failed check shows what the funding note
        // actually said.
        assertTrue(perp.extra, perp.extra.contains("Funding +0.0125%"))
        // Perp seconds are built from five minutes of trades.
        assertTrue(Markets.load("Binance Perp", "BTCUSDT", "1s").candles.size in 295..301)
        assertEquals(20, Markets.depth("Binance", "BTCUSDT")!!.bids.size)
    }

    @Test fun theRelaySocketDeliversFramesToACollector() = runBlocking<Unit> {
        val names = listOf(MarketRelay.kline("BTCUSDT", "1m"), MarketRelay.markPrice("BTCUSDT"))
        // streamForever does not end by itself; take(4) and the 10-second timeout end the
        // collection.
        val frames = withTimeout(10_000) { Markets.streamForever("Binance Perp", names).take(4).toList() }
        // Each frame is paired with the stream name it came on, and both streams must appear among
        // the four frames.
        assertEquals(names.toSet(), frames.map { it.first }.toSet())
        assertNotNull(Markets.parseKline(frames.first { it.first == names[0] }.second))
        // Starting from null, mergeTick builds a tick from the mark price frame alone, whose
        // funding is 0.0001.
        val tick = Markets.mergeTick(null, names[1], frames.first { it.first == names[1] }.second)
        assertEquals(0.0001, tick?.funding)
    }

    @Test fun aRelay401GivesTheTokenMessage() = runBlocking<Unit> {
        // try/finally puts the status back even if the assertion fails.
        StubServer.status(401)
        try {
            val e = runCatching { Markets.load("Binance", "BTCUSDT", "1m") }.exceptionOrNull()
            assertEquals("Token rejected (401). Check the tracker token in Settings.", e?.message)
        } finally {
            StubServer.status(0)
        }
    }
}
