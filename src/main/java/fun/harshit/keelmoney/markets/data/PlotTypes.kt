/*
 * Holds the selectable panel types and data source types as (id, label) pairs, along with help
 * text for each source's query fields. PANELS puts the entries from VIZ_B and then VIZ_A ahead of
 * the built-in list and caches them in EXTRA. sourceLabel turns a source id into its display
 * label.
 */
package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.ui.VIZ_A
import `fun`.harshit.keelmoney.markets.ui.VIZ_B

object PlotTypes {

    /** Panel types from the viz modules, filled the first time PANELS is read. */
    @Volatile var EXTRA: List<Pair<String, String>> = emptyList()

    /**
     * Built-in panel types, returned after the viz module entries; each pair holds an id and a
     * label.
     */
    val PANELS_BASE = listOf(
        "timeseries" to "Time series",
        "bars" to "Bars",
        "rank" to "Ranking bands",
        "stat" to "Stat",
        "gauge" to "Gauge",
        "table" to "Table",
        "text" to "Text",
        "logs" to "Logs",
        "" to "",
        "embed" to "Grafana embed",
    )

    val PANELS: List<Pair<String, String>> get() {
        // The lookup runs again on every read while EXTRA is empty, so if both viz lists are empty
        // it repeats each time.
        if (EXTRA.isEmpty()) EXTRA = VIZ_B.toList() + VIZ_A.toList()
        // Extras come first, and the lists are joined without deduplication, so an id present in
        // both appears twice.
        return EXTRA + PANELS_BASE
    }

    /**
     * Data source types; these ids are the keys hint and sourceLabel match on.
     */
    val SOURCES = listOf(
        "local" to "Pushed from your phone or PC",
        "stream" to "Server stream",
        "http" to "HTTP JSON",
        "csv" to "CSV from a URL",
        "prom" to "Prometheus",
        "market" to "Market candles",
        "api" to "Your server (any /actions route)",
        "phone" to "This phone",
        "tracker" to "LeetCode tracker",
        "test" to "Test signals",
    )

    /** Help text for the query fields of a source type. */
    fun hint(t: String) = when (t) {
        "stream" -> "Query: the name of a stream stored on your server (POST /actions/streams/<name>)."
        "api" -> "Query: a route on your own server, e.g. /actions/markets/funding?top=30 (the app logs in for you). JSON path: where the array of rows lives (e.g. rows). X field: the time or label column; Y fields: value columns. Use Detect fields to see what a route returns."
        "local" -> "Query: a stream name (or several, comma separated). Push values with: adb shell am broadcast -a fun.example.keelmoney.markets.PLOT_PUSH -n fun.example.keelmoney.markets/.PlotPushReceiver --es stream cpu --ef value 42.5   (add --es log \"text\" for log lines)"
        "tracker" -> "Query: elo, activity or focus."
        "market" -> "Query: Market:SYMBOL:interval, for example Binance:BTCUSDT:1h or NSE:TCS:1d. Y fields: close, open, high, low or volume. Add indicators after a bar, for example Binance:BTCUSDT:1h|macd:12,rsi:14 (the server computes them; leave Y empty to draw only the indicator lines)."
        "prom" -> "Query: a PromQL expression, for example rate(node_cpu_seconds_total[5m])."
        "csv" -> "Query: optional extra path or full URL. X field: time column. Y fields: value columns, comma separated."
        "http" -> "For Text panels put a template in the Template box, like {name} - {status}; nested fields use dots ({user.name}, {items.0.title}). Query: a path added to the data source URL, or a full https:// URL. JSON path: where the array lives (for example data.items). X field: the time field. Y fields: values to plot, comma separated."
        "test" -> "Query: sine, random, walk, mix, table or logs."
        "phone" -> "Query: battery, memory, storage, temp or all. Sampled while this tab is open."
        else -> ""
    }

    /**
     * Falls back to the id itself when no source matches, so "foo" stays "foo" while "prom" gives
     * its label.
     */
    fun sourceLabel(t: String) = SOURCES.firstOrNull { it.first == t }?.second ?: t
}
