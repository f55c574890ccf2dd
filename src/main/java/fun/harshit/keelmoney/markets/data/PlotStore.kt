/*
 * Stores dashboards, their panels and their data sources as JSON text in the kv store under the
 * keys plot_dash, plot_ds and plot_sel, plus one flag key per migration. When a key is missing or
 * can't be parsed, the readers return built-in defaults. Readers parse the stored text again on
 * every call. Writers serialize the whole list and then notify MarketsIngest. Methods that read,
 * modify and write are @Synchronized on this object, so they can't interleave with each other, but
 * the plain readers are not synchronized. export and import turn a dashboard into shareable text
 * that names its sources by name rather than by id, and each migrate method skips its work once
 * its flag key reads "1".
 */
package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Dashboards and their data sources, kept in the kv store under "plot_" keys.
 */
object PlotStore {

    /**
     * A null result means the key was never written, and callers treat that as the cue to use
     * their defaults.
     */
    private fun kv(key: String): String? = MarketsEnv.kvGet(key)

    /**
     * Built fresh on each call and never stored by this method, so the defaults persist only after
     * something calls saveDashboards.
     */
    private fun defaultDashboards(): List<PDash> {
        val panels = listOf(
            PPanel("p1", "Battery", "gauge", "ds-phone", "battery", unit = "%", min = "0", max = "100",
                thresholds = "0:red,20:amber,50:green", refresh = 10),
            PPanel("p2", "Memory used", "stat", "ds-phone", "memory", unit = "%",
                thresholds = "0:green,70:amber,85:red", refresh = 10),
            PPanel("p3", "Phone over time", "timeseries", "ds-phone", "all", refresh = 10, size = 2),
            PPanel("p4", "Bitcoin, hourly", "timeseries", "ds-market", "Binance:BTCUSDT:1h", y = "close",
                refresh = 30, size = 2),
            PPanel("p7", "Signals", "timeseries", "ds-test", "mix", refresh = 5, size = 2),
            PPanel("p8", "Events", "logs", "ds-test", "logs", refresh = 5, size = 2),
            PPanel("p9", "Services", "table", "ds-test", "table", refresh = 30),
        )
        // The defaults are one dashboard with the fixed id "dash-home", and its panels use fixed
        // ids rather than newId ones.
        return listOf(PDash("dash-home", "Overview", panels))
    }

    /**
     * Like the default dashboards, these are returned but not stored until saveSources writes
     * plot_ds.
     */
    private fun defaultSources(): List<PDs> = listOf(
        PDs("ds-phone", "This phone", "phone"),
        PDs("ds-test", "Test signals", "test"),
        PDs("ds-market", "Markets", "market"),
        PDs("ds-tracker", "LeetCode tracker", "tracker"),
        PDs("ds-local", "Pushed data", "local"),
    )

    /**
     * Falls back to the defaults in three cases: the key is absent, the saved array is empty, or
     * anything at all throws while parsing. In the last case a single malformed entry makes the
     * whole result the defaults, not just that entry.
     */
    fun dashboards(): List<PDash> {
        return try {
            val s = kv("plot_dash") ?: return defaultDashboards()
            val a = JSONArray(s)
            (0 until a.length()).map { dashFrom(a.getJSONObject(it)) }
                .ifEmpty { defaultDashboards() }
        } catch (e: Throwable) { defaultDashboards() }
    }

    /**
     * Replaces the entire stored list, so callers must pass every dashboard they want to keep. The
     * kv write happens before the ingest notification.
     */
    @Synchronized
    fun saveDashboards(list: List<PDash>) {
        MarketsEnv.kvPut("plot_dash", JSONArray(list.map(::dashJson)).toString())
        MarketsIngest.dashboards()
    }

    /** Adds a dashboard, replacing any with the same title, and selects it. */
    @Synchronized
    fun addDashboard(d: PDash) {
        // The title match ignores case, so adding "ops" drops an existing "Ops" (and its id). The
        // new dashboard is appended at the end.
        val kept = dashboards().filter { !it.title.equals(d.title, ignoreCase = true) }
        saveDashboards(kept + d)
        // Runs after the save, so the id being selected already exists in the stored list.
        select(d.id)
    }

    /** Deletes every dashboard with this title. False when there was none. */
    @Synchronized
    fun deleteDashboard(title: String): Boolean {
        // Reads the stored list inside this synchronized method, so the filter and the save see
        // one consistent snapshot with respect to other writers here.
        val all = dashboards()
        val gone = all.filter { it.title.equals(title, ignoreCase = true) }
        if (gone.isEmpty()) return false
        // Removes by id, not title, so only the matched entries go. If two share an id, both go.
        val left = all.filter { d -> gone.none { it.id == d.id } }
        saveDashboards(left)
        // Move the selection off a deleted dashboard.
        if (gone.any { it.id == selected() }) select(left.firstOrNull()?.id ?: "")
        // For example, deleting "Server" while "dash-server" is selected moves the selection to
        // the first remaining dashboard, or to "" when none remain.
        return true
    }

    /**
     * An empty saved array yields an empty list here. Unlike dashboards, this does not fall back
     * to the defaults. A missing url or headers field becomes "".
     */
    fun sources(): List<PDs> {
        return try {
            val s = kv("plot_ds") ?: return defaultSources()
            val a = JSONArray(s)
            (0 until a.length()).map { i ->
                val o = a.getJSONObject(i)
                PDs(
                    o.getString("id"), o.getString("name"), o.getString("type"),
                    o.optString("url"), o.optString("headers"),
                )
            }
        } catch (e: Throwable) { defaultSources() }
    }

    @Synchronized
    fun saveSources(list: List<PDs>) {
        // The store is written before MarketsIngest is told that plot sources changed.
        saveSources0(list)
        MarketsIngest.plotSources()
    }

    /** Save sources without notifying the ingest. */
    private fun saveSources0(list: List<PDs>) {
        // Headers are stored as raw text, unlike export, which masks them.
        MarketsEnv.kvPut("plot_ds", JSONArray(list.map { JSONObject()
            .put("id", it.id).put("name", it.name).put("type", it.type)
            .put("url", it.url).put("headers", it.headers) }).toString())
    }

    /** The id of the dashboard the person is looking at. */
    fun selected(): String = kv("plot_sel") ?: ""
    /**
     * Stores the id first, then reports the view to MarketsIngest. An empty id is stored the same
     * way.
     */
    fun select(id: String) { MarketsEnv.kvPut("plot_sel", id); MarketsIngest.dashboardViewed(id) }

    /** Fresh id, for a new dashboard or panel. */
    fun newId(): String = System.nanoTime().toString(36)

    /** Shareable JSON text for a dashboard. The reverse of [import]. */
    fun export(d: PDash, srcs: List<PDs>): String {
        // The sources the panels actually reference, each listed once. A panel whose ds matches no
        // source adds nothing here.
        val o = dashJson(d)
        val used = d.panels.mapNotNull { p -> srcs.firstOrNull { it.id == p.ds } }.distinct()
        o.getJSONArray("panels").let { arr ->
            for (i in 0 until arr.length()) {
                val p = arr.getJSONObject(i)
                // Works on the JSON copy made by dashJson, so the PDash passed in is not changed.
                p.remove("id") // re-minted on import
                // The panel's source travels by name. An id means nothing anywhere else.
                val src = srcs.firstOrNull { it.id == p.optString("ds") }
                // A panel whose ds matches no source keeps its raw ds text, which import later
                // tries to match by name or id.
                if (src != null) p.put("ds", src.name)
            }
        }
        // The dashboard id is dropped too; import always assigns a new one.
        o.remove("id")
        // Sources travel by name; header values are never exported.
        o.put("datasources", JSONArray(used.map {
            JSONObject()
                .put("name", it.name).put("type", it.type)
                .put("url", it.url).put("headers", if (it.headers.isBlank()) "" else "(hidden)")
        }))
        // Pretty-printed with an indent of two spaces.
        return o.toString(2)
    }

    /**
     * Take dashboard text and build a new dashboard from it. On failure the dashboard is
     * null and the message says why; on success the message describes what was imported.
     */
    @Synchronized
    fun import(text: String): Pair<PDash?, String> {
        return try {
            // Malformed text makes this constructor throw, and the exception's message ends up in
            // the returned failure text.
            val o = JSONObject(text.trim())
            // Check before we touch anything, and say where.
            val arr = o.optJSONArray("panels")
            // Validation runs before any source is saved, so text that is rejected here leaves the
            // store untouched.
            if (arr == null || arr.length() == 0) {
                throw IllegalArgumentException("it has no panels")
            }
            for (i in 0 until arr.length()) {
                // A missing type is treated as "timeseries", the same default panelFrom uses.
                val type = arr.getJSONObject(i).optString("type", "timeseries")
                // The allowed type names are the first element of each PlotTypes.PANELS pair. The
                // error message gives the panel's position counted from 1.
                if (PlotTypes.PANELS.none { it.first == type })
                    throw IllegalArgumentException(
                        "panel ${i + 1} has an unknown type \"$type\" (use ${PlotTypes.PANELS.joinToString("|") { it.first }})")
            }
            var known = sources()
            o.optJSONArray("datasources")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val ds = arr.getJSONObject(i)
                    val name = ds.getString("name")
                    val headers = ds.optString("headers").let { if (it == "(hidden)") "" else it }
                    // Match by name, not id.
                    if (known.none { it.name == name })
                        // A source not yet known gets a fresh id. Its type defaults to "http" when
                        // missing.
                        known = known + PDs(newId(), name, ds.optString("type", "http"),
                            ds.optString("url"), headers)
                }
                // Runs whenever the text has a datasources array, even if nothing new was added,
                // so MarketsIngest is notified each time. Sources saved here stay saved even if a
                // later step throws.
                saveSources(known)
            }
            val d = dashFrom(o)
            // Never store a range PlotRange cannot parse; fall back to none.
            val dashRange = d.range.takeIf { PlotRange.parse(it) != null } ?: ""
            val panels = d.panels.map { p ->
                p.copy(range = p.range.takeIf { PlotRange.parse(it) != null } ?: "")
            }
            val safe = d.copy(range = dashRange, panels = panels)
            // Only ids change here: the dashboard gets one new id, and each panel gets its own.
            val fresh = safe.copy(
                id = newId(),
                panels = safe.panels.map { p ->
                    // Resolve by the source name the panel carries, or the id a dashboard
                    // copied from this same phone still points at.
                    val owned = known.firstOrNull { it.name == p.ds || it.id == p.ds }
                    p.copy(id = newId(), ds = owned?.id ?: p.ds)
                },
            )
            // Nothing is saved here; the caller decides whether to store the returned dashboard.
            Pair(fresh, "Imported \"${fresh.title}\" with ${fresh.panels.size} panels.")
        } catch (e: Exception) {
            // A cancellation is rethrown rather than turned into an error message.
            if (e is CancellationException) throw e
            Pair(null, "That isn't a valid dashboard: ${e.message}")
        }
    }

    /** Adds the stream source and the server dashboard, once. */
    @Synchronized
    fun migrate(): Int {
        // Returns 0 when the migration already ran and 1 when it runs now.
        if (kv("plot_mig1") == "1") return 0
        var srcs = sources()
        // The stream source is added and saved only if no source of type "stream" exists yet.
        if (srcs.none { it.type == "stream" }) { srcs = srcs + PDs("ds-stream", "Server streams", "stream"); saveSources(srcs) }
        // Uses whichever stream source comes first, so its id need not be "ds-stream".
        val stream = srcs.first { it.type == "stream" }.id
        val dashes = dashboards()
        // Checks by id, so an existing server dashboard is left as it is.
        if (dashes.none { it.id == "dash-server" }) {
            val panels = listOf(
                PPanel("s1", "CPU, memory, disk", "timeseries", stream, "server.cpu,server.mem,server.disk", unit = "%", refresh = 20, size = 2),
                PPanel("s2", "Errors per minute", "bars", stream, "metric.leetcode-tracker.errors,metric.system.errors,metric.nginx.access.errors", refresh = 30),
                PPanel("s3", "Radar posts", "timeseries", stream, "radar.posts", refresh = 60),
                PPanel("s4", "App log", "logs", stream, "log.leetcode-tracker", refresh = 10, size = 2),
                PPanel("s5", "System log", "logs", stream, "log.system", refresh = 15),
                PPanel("s6", "Nginx access", "logs", stream, "log.nginx.access", refresh = 15),
                PPanel("s7", "Cron jobs", "logs", stream, "log.cron.interview-radar,log.cron.mock-interview-radar", refresh = 30),
            )
            saveDashboards(dashes + PDash("dash-server", "Server", panels))
        }
        // The flag is written last. If a save throws first, the next call repeats the migration,
        // and the checks above stop duplicates.
        MarketsEnv.kvPut("plot_mig1", "1")
        return 1
    }

    /** Updates the server dashboard's error query and adds its missing log panels, once. */
    @Synchronized
    fun migrate2() {
        if (kv("plot_mig2") == "1") return
        val all = dashboards()
        // With no server dashboard, this marks itself done without changes, so a server dashboard
        // created later is never patched by this method.
        if (all.none { it.id == "dash-server" }) { MarketsEnv.kvPut("plot_mig2", "1"); return }
        // Falls back to the id "ds-stream" when no stream source exists.
        val stream = sources().firstOrNull { it.type == "stream" }?.id ?: "ds-stream"
        val patched = all.map { d ->
            if (d.id != "dash-server") d else {
                val panels = d.panels.map { p ->
                    if (p.id == "s2") p.copy(query = "metric.log.leetcode-tracker.errors,metric.log.system.errors,metric.log.nginx.access.errors") else p
                }
                // New panels whose id is already present are skipped, so running this again does
                // not duplicate them.
                val added = listOf(
                    PPanel("s8", "Nginx errors", "logs", stream, "log.nginx.error", refresh = 20),
                    PPanel("s9", "Solve polling", "logs", stream, "log.cron.poll-recent-solves", refresh = 30),
                    PPanel("s10", "Market alerts", "logs", stream, "log.cron.market-alerts", refresh = 30),
                    PPanel("s11", "Contest alerts", "logs", stream, "log.cron.contest-alerts", refresh = 60),
                    PPanel("s12", "Radar backfill", "logs", stream, "log.cron.interview-radar-backfill", refresh = 60),
                ).filter { np -> d.panels.none { it.id == np.id } }
                // The added panels go after the existing ones, keeping their order.
                d.copy(panels = panels + added)
            }
        }
        saveDashboards(patched)
        MarketsEnv.kvPut("plot_mig2", "1")
    }

    /** Adds the live funding series to the BTC and ETH funding panels, once. */
    @Synchronized
    fun migrate4() {
        if (kv("plot_mig4") == "1") return
        val all = dashboards()
        // As in migrate2, a missing funding dashboard marks this migration done with no changes.
        if (all.none { it.id == "dash-funding" }) { MarketsEnv.kvPut("plot_mig4", "1"); return }
        val patched = all.map { d ->
            if (d.id != "dash-funding") d else {
                val panels = d.panels.map { p ->
                    val sym = when (p.id) { "f3" -> "BTCUSDT"; "f4" -> "ETHUSDT"; else -> null }
                    // Only an exact match of the three-series query gets ".live" appended. Since
                    // migrate3 builds f3 and f4 already ending in ".live", their queries don't
                    // match and stay unchanged.
                    if (sym != null && p.query == "funding.$sym.last,funding.$sym.model,funding.$sym.projected")
                        p.copy(query = "${p.query},funding.$sym.live")
                    else p
                }
                d.copy(panels = panels)
            }
        }
        saveDashboards(patched)
        MarketsEnv.kvPut("plot_mig4", "1")
    }

    /** Adds the api and stream sources and the funding dashboard, once. */
    @Synchronized
    fun migrate3() {
        if (kv("plot_mig3") == "1") return
        val srcs = sources()
        // Each source is added only if no source of that type exists. The list is then saved
        // whether or not anything changed.
        val withApi = if (srcs.none { it.type == "api" }) srcs + PDs("ds-api", "Server data", "api") else srcs
        val withStream = if (withApi.none { it.type == "stream" }) withApi + PDs("ds-stream", "Server streams", "stream") else withApi
        saveSources(withStream)
        // first is safe at this point because both types were ensured just above.
        val api = withStream.first { it.type == "api" }.id
        val stream = withStream.first { it.type == "stream" }.id
        val all = dashboards()
        // An existing "dash-funding" is left untouched, including any panels missing from it.
        if (all.none { it.id == "dash-funding" }) {
            val panels = listOf(
                PPanel("f1", "Funding now: biggest rates", "table", api, "/actions/markets/funding?top=30", path = "rows",
                    y = "symbol,lastFundingRatePct,modelNowPct,projectedFinalPct,annualizedPct,intervalHours,minutesToNext,signal",
                    refresh = 60, size = 3),
                PPanel("f2", "Carry: yearly % from funding", "bars", api, "/actions/markets/funding?top=15", path = "rows", x = "symbol", y = "annualizedPct", unit = "%", refresh = 120, size = 2),
                PPanel("f3", "BTC: Binance rate, our estimate, projection", "timeseries", stream, "funding.BTCUSDT.last,funding.BTCUSDT.model,funding.BTCUSDT.projected,funding.BTCUSDT.live", unit = "%", refresh = 60,
                    size = 2, range = "24h"),
                PPanel("f4", "ETH: Binance rate, our estimate, projection", "timeseries", stream, "funding.ETHUSDT.last,funding.ETHUSDT.model,funding.ETHUSDT.projected,funding.ETHUSDT.live", unit = "%", refresh = 60,
                    size = 2, range = "24h"),
                PPanel("f5", "BTC premium index", "timeseries", stream, "funding.BTCUSDT.premium", unit = "%", refresh = 60, size = 1, range = "24h"),
                PPanel("f6", "BTC settled funding, last year", "timeseries", api, "/actions/markets/funding/history?symbol=BTCUSDT&days=365", path = "rows",
                    x = "t", y = "funding", unit = "%", refresh = 600, size = 2, range = "1y"),
                PPanel("f7", "ETH settled funding, last year", "timeseries", api, "/actions/markets/funding/history?symbol=ETHUSDT&days=365", path = "rows",
                    x = "t", y = "funding", unit = "%", refresh = 600, size = 2, range = "1y"),
            )
            // The fourth argument, "24h", is the dashboard's range.
            saveDashboards(all + PDash("dash-funding", "Funding", panels, "24h"))
        }
        MarketsEnv.kvPut("plot_mig3", "1")
    }

    /**
     * Writes every field, including ids. export removes the ids from this JSON afterwards.
     */
    fun dashJson(d: PDash) = JSONObject().put("id", d.id).put("title", d.title)
        .put("range", d.range)
        .put("panels", JSONArray(d.panels.map { p -> panelJson(p) }))

    /**
     * Writes all sixteen panel fields, the counterpart of panelFrom.
     */
    private fun panelJson(p: PPanel) = JSONObject()
        .put("id", p.id).put("title", p.title).put("type", p.type).put("ds", p.ds)
        .put("query", p.query).put("path", p.path).put("x", p.x).put("y", p.y)
        .put("unit", p.unit).put("min", p.min).put("max", p.max)
        .put("thresholds", p.thresholds).put("refresh", p.refresh).put("size", p.size)
        .put("tpl", p.tpl).put("range", p.range)

    /**
     * A blank or missing id gets a fresh one, and a missing title becomes "Dashboard". With no
     * panels array, the dashboard has an empty panel list.
     */
    fun dashFrom(o: JSONObject) = PDash(
        o.optString("id").ifBlank { newId() },
        o.optString("title", "Dashboard"),
        (0 until (o.optJSONArray("panels")?.length() ?: 0)).map { panelFrom(o.getJSONArray("panels").getJSONObject(it)) },
        o.optString("range"),
    )

    /**
     * A missing field becomes "", except title and type. refresh is clamped to 2..3600 with a
     * default of 15, so 1 becomes 2 and 5000 becomes 3600. size is clamped to 1..3 with a default
     * of 1.
     */
    private fun panelFrom(o: JSONObject) = PPanel(
        o.optString("id").ifBlank { newId() },
        o.optString("title", "Panel"),
        o.optString("type", "timeseries"),
        o.optString("ds"),
        o.optString("query"),
        o.optString("path"),
        o.optString("x"),
        o.optString("y"),
        o.optString("unit"),
        o.optString("min"),
        o.optString("max"),
        o.optString("thresholds"),
        o.optInt("refresh", 15).coerceIn(2, 3600),
        o.optInt("size", 1).coerceIn(1, 3),
        o.optString("tpl"),
        o.optString("range"),
    )
}
