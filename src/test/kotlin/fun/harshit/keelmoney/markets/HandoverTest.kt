/*
 * Checks how the markets module's data moves to and from a separately installed Keel Markets app,
 * under Robolectric. It covers the backup file, takeover and hand-back, the sync queue that
 * depends on Handover.enabled, and dashboard export and import. Setup initialises MarketsEnv on
 * the Robolectric application and starts WorkManager through its startup provider, which happens
 * at most once per JVM. Handover.enabled and Handover.liveAllowed are global flags that the tests
 * set directly, and StandInMarketsApp plays the part of the installed app.
 */
package `fun`.harshit.keelmoney.markets

import android.app.Application
import android.os.Looper
import androidx.work.WorkManager
import `fun`.harshit.keelmoney.markets.data.MarketBoard
import `fun`.harshit.keelmoney.markets.data.PlotStore
import `fun`.harshit.keelmoney.markets.handover.Handover
import `fun`.harshit.keelmoney.markets.handover.MarketsBackup
import `fun`.harshit.keelmoney.markets.handover.Takeover
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest
import `fun`.harshit.keelmoney.markets.sync.SyncEngine
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StandInMarketsApp
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HandoverTest {
    /**
     * A getter, so each use reads the current Robolectric application rather than one kept from an
     * earlier test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        MarketsEnv.init(app)
        MarketsStub.startWorkManager()
    }

    @Test fun theBackupFileBuiltAndRestored() {
        MarketsEnv.kvPut("mk_watch", "US|AAPL;Binance|BTCUSDT")
        MarketsEnv.kvPut("mk_port", "US|AAPL|10|180")
        MarketsEnv.kvPut("api_token", "secret")
        MarketsEnv.kvPut("plot_ds", """[{"url": "https://x.example/q?token=abc"}]""")
        // Builds the backup file in the cache, reads it back and verifies it, as a restore would.
        val checked = MarketsBackup.verify(MarketsBackup.toCacheFile(app).readText())
        assertTrue(checked.reason, checked.ok)
        // The two watchlist items are the two ';'-separated entries of mk_watch, and the one
        // holding is mk_port. Zero counts are filtered out, so only these three kinds are
        // compared.
        assertEquals(mapOf("settings" to 3, "watchlist" to 2, "portfolio" to 1), checked.counts.filterValues { it > 0 })
        val local = Takeover.AndroidLocal(app)
        // Replacing with an empty object clears the stored keys first, so the reads that follow
        // prove the restore wrote them.
        local.replaceWith(JsonObject(emptyMap()))
        assertNull(MarketsEnv.kvGet("mk_watch"))
        local.replaceWith(checked.payload!!)
        assertEquals("US|AAPL;Binance|BTCUSDT", MarketsEnv.kvGet("mk_watch"))
        // The plot source comes back with its token query value replaced and its JSON
        // re-serialised without spaces.
        assertEquals("""[{"url":"https://x.example/q?token=redacted"}]""", MarketsEnv.kvGet("plot_ds"))
        // api_token is written before the backup but is not there after the restore.
        assertNull(MarketsEnv.kvGet("api_token"))
        assertTrue(MarketsBackup.lastNote()!!.endsWith("2 watchlist items, 1 holdings"))
    }

    @Test fun takeoverAndHandBack() = runBlocking<Unit> {
        MarketsEnv.kvPut("mk_watch", "US|SPY")
        // With no app installed, takeover only reports that it is missing.
        val missing = Takeover.run(app) {}
        assertEquals("Keel Markets is not installed. Keel Markets keeps running and nothing changes here.", missing.message)
        StandInMarketsApp.install(app)
        val steps = ArrayList<String>()
        val out = Takeover.run(app) { steps += it }
        assertTrue(out.message, out.ok)
        // Only the first two of the five progress steps are compared. The copied counts come from
        // StandInMarketsApp's data, not from the mk_watch written above.
        assertEquals(listOf("Keel Markets 0.4.2 found", "Copied: 3 watchlist items, 2 holdings, 5 settings, 2 plot files"), steps.take(2))
        assertEquals(5, steps.size)
        assertEquals("NSE|^NSEI;US|AAPL;Binance|BTCUSDT", MarketsEnv.kvGet("mk_watch"))
        assertNull(MarketsEnv.kvGet("relay_token"))
        assertEquals("1797400000000|info|sampling started\n", File(app.filesDir, "plot/cpu.log").readText())
        assertTrue(Handover.enabled && StandInMarketsApp.paused && !Handover.liveAllowed)
        // Set by hand so that giveBack can be seen turning it off again.
        Handover.liveAllowed = true
        val back = Takeover.giveBack(app)
        assertTrue(back.message, back.ok)
        // giveBack clears all three flags.
        assertFalse(Handover.enabled || StandInMarketsApp.paused || Handover.liveAllowed)
        assertNull(MarketsEnv.kvGet("mk_remind"))
    }

    @Test fun theIngestQueueIsFilledWhileEnabledAndEmptyWhileNot() {
        // With the module off, saving the watchlist and selecting a dashboard queue nothing; with
        // it on, each queues one event, in call order.
        Handover.enabled = false
        MarketBoard.saveWatchlist(listOf("US" to "AAPL"))
        PlotStore.select("dash-home")
        assertEquals(emptyList<String>(), SyncEngine.pending().map { it.kind })
        Handover.enabled = true
        MarketBoard.saveWatchlist(listOf("US" to "AAPL"))
        PlotStore.select("dash-home")
        assertEquals(listOf("watchlist", "dashboard_viewed"), SyncEngine.pending().map { it.kind })
        // SyncWorker, scheduled through WorkManager, writes the queue to the outbox. WorkManager
        // keeps its instance and its works across the tests of a JVM: an earlier one goes first.
        WorkManager.getInstance(app).cancelUniqueWork("markets-sync").result.get()
        MarketsIngest.init(app)
        val outbox = File(app.filesDir, "sync/outbox.json")
        // Polls up to 100 times with 50 ms sleeps, running the main looper on each pass so work
        // posted to it can go on.
        for (i in 0 until 100) {
            if (outbox.exists()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(outbox.readText().contains("\"kind\":\"dashboard_viewed\""))
    }

    @Test fun dashboardExportAndImport() {
        val home = PlotStore.dashboards().first()
        // The export is given the current sources so that panels carry source names; import
        // returns the new dashboard and a message.
        val (copy, message) = PlotStore.import(PlotStore.export(home, PlotStore.sources()))
        assertEquals("Imported \"Overview\" with 7 panels.", message)
        // The import gets a new id instead of overwriting the original.
        assertNotEquals(home.id, copy!!.id)
        // Sources travel by name and come back to the same ones here.
        assertEquals(home.panels.map { it.title to it.ds }, copy.panels.map { it.title to it.ds })
        // This input, a single panel giving only a "pie" type, yields no dashboard.
        assertEquals(null, PlotStore.import("""{"panels": [{"type": "pie"}]}""").first)
    }
}
