/*
 * Turns actions in Markets into JSON payloads and queues each one in SyncEngine as an ingest
 * event. Each public method builds one payload under a fixed kind string and passes it to record.
 * record does nothing unless Handover.enabled is set; otherwise it stamps the current time and
 * derives the event's dedupe key from the app name, the kind, the payload text and that time. init
 * only schedules the periodic SyncWorker; the recording methods work without it.
 */
package `fun`.harshit.keelmoney.markets.sync

import android.app.Application
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import `fun`.harshit.keelmoney.markets.data.Holding
import `fun`.harshit.keelmoney.markets.data.PaperStrategy
import `fun`.harshit.keelmoney.markets.data.PlotStore
import `fun`.harshit.keelmoney.markets.handover.Handover
import app.sync.DedupeKeys
import app.sync.IngestEvent
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.TimeUnit

/**
 * Records what the person does in Markets as ingest events for [SyncEngine]. Every call is a
 * no-op while the module is not enabled here (Handover.enabled), so nothing is recorded twice
 * while Keel Markets runs.
 */
object MarketsIngest {
    /**
     * Unique work name; the same name on every call is what lets the KEEP policy find the earlier
     * schedule.
     */
    private const val WORK = "markets-sync"

    /** Schedules SyncWorker every 15 minutes (the shortest period WorkManager allows), once. */
    fun init(app: Application) {
        val work = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES).build()
        // With KEEP, an already scheduled job under this name is left as it is, so calling init on
        // every start does not restart its period.
        WorkManager.getInstance(app).enqueueUniquePeriodicWork(WORK, ExistingPeriodicWorkPolicy.KEEP, work)
    }

    /**
     * Each pair is flattened to one string joined by a colon, e.g. ("a", "b") becomes "a:b".
     */
    fun watchlist(l: List<Pair<String, String>>) =
        record("watchlist", buildJsonObject { put("items", JsonArray(l.map { JsonPrimitive("${it.first}:${it.second}") })) })

    /**
     * An empty list is still recorded, as an empty items array.
     */
    fun holdings(l: List<Holding>) = record("holdings", buildJsonObject {
        put("items", JsonArray(l.map { h ->
            buildJsonObject { put("market", h.market); put("symbol", h.symbol); put("qty", h.qty); put("cost", h.cost) }
        }))
    })

    fun paper(items: List<PaperStrategy>) = record("paper", buildJsonObject {
        put("strategies", JsonArray(items.map { s ->
            buildJsonObject { put("id", s.id); put("status", s.status); put("equity", s.equity); put("pnlPct", s.pnlPct) }
        }))
    })

    /** The stored dashboards changed: their ids, titles and panel counts are recorded. */
    fun dashboards() = record("dashboards", buildJsonObject {
        // Reads the dashboards from PlotStore at call time, so it must run after the store has
        // been updated.
        put("dashboards", JsonArray(PlotStore.dashboards().map { d ->
            buildJsonObject { put("id", d.id); put("title", d.title); put("panels", d.panels.size) }
        }))
    })

    /** The plot sources changed: their names and types are recorded, never URLs or headers. */
    fun plotSources() = record("plot_sources", buildJsonObject {
        // Only each source's name and type go into the payload.
        put("sources", JsonArray(PlotStore.sources().map { s ->
            buildJsonObject { put("name", s.name); put("type", s.type) }
        }))
    })

    fun dashboardViewed(id: String) = record("dashboard_viewed", buildJsonObject { put("id", id) })

    /**
     * The request and the result are embedded whole, as they were passed.
     */
    fun backtest(body: JsonObject, result: JsonElement) =
        record("backtest", buildJsonObject { put("request", body); put("result", result) })

    fun savedStrategies(list: List<Triple<String, JsonElement, JsonElement>>) = record("saved_strategies", buildJsonObject {
        // Each Triple is destructured in order as name, spec and graph.
        put("strategies", JsonArray(list.map { (name, spec, graph) ->
            buildJsonObject { put("name", name); put("spec", spec); put("graph", graph) }
        }))
    })

    fun reminder(id: String, on: Boolean) = record("reminder", buildJsonObject { put("id", id); put("on", on) })

    fun chartViewed(market: String, symbol: String) =
        record("chart_viewed", buildJsonObject { put("market", market); put("symbol", symbol) })

    /**
     * SyncEngine.put returns false when the queue is full; the result is not checked here, so such
     * an event is dropped without notice.
     */
    private fun record(kind: String, payload: JsonObject) {
        if (!Handover.enabled) return
        // The same timestamp is used for the dedupe key and the event, so both agree.
        val ts = System.currentTimeMillis()
        SyncEngine.put(IngestEvent(DedupeKeys.dedupeKey("markets", kind, payload.toString(), ts), ts, app = "markets", kind = kind, payload = payload))
    }
}
