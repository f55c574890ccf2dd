package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

import java.util.concurrent.CancellationException

/** Plain-text view of a panel's data source: fetched bodies, stream summaries or the loaded data. */
internal suspend fun PlotEngine.raw(ds: PDs?, p: PPanel): String = withContext(Dispatchers.IO) {
  // Without a source, this prompt is returned and nothing is fetched.
  ds ?: return@withContext "Pick a data source first."
  try {
    when (ds.type) {
      "local" -> {
        // An empty query falls back to every pushed stream.
        val names = names(p.query).ifEmpty { PlotStreams.names() }
        names.joinToString("\n\n") { describeStream(it) }.ifBlank { "No pushed streams yet." }
      }
      "stream" -> {
        if (p.query.isBlank()) {
          val all = MarketsEnv.api.get("/actions/streams")
          // Every fetched or formatted text is cut to 6000 characters to keep the view bounded.
          all.toString().take(6000)
        } else {
          val sel = names(p.query).first()
          // The stream name is URL-encoded because it comes from user query text.
          val res = MarketsEnv.api.get("/actions/streams/${enc(sel)}?window=3600&limit=20")
          res.toString().take(6000)
        }
      }
      "api" -> {
        val body = MarketsEnv.api.get(PlotEngine.apiRoute(p)).toString()
        val j = JSONTokener(body).nextValue()
        (if (j is JSONObject) j.toString(2) else if (j is JSONArray) j.toString(2) else j.toString()).take(6000)
      }
      "prom" -> fetch("${ds.url.trimEnd('/')}/api/v1/query?query=${enc(p.query)}", ds.headers).take(6000)
      "http", "csv" -> {
        // A body that fails to parse as JSON is shown exactly as fetched.
        val body = fetch(PlotEngine.httpUrl(p, ds), ds.headers)
        // Only plain HTTP bodies are pretty-printed; CSV stays as fetched.
        (if (ds.type == "http") runCatching { val j = JSONTokener(body).nextValue(); if (j is JSONObject) j.toString(2) else if (j is JSONArray) j.toString(2) else body }.getOrDefault(body) else body).take(6000)
      }
      else -> {
        val t = PlotEngine.run(p, ds, 3600000L)
        when (t) {
          is PSeries -> t.lines.joinToString("\n\n") { l -> "${l.name} (${l.ys.size} points)\n" + l.ys.take(10).joinToString(", ") { "%.4f".format(it) } }
          is PLogs -> t.lines.take(30).joinToString("\n") { "${it.level} ${it.msg}" }
          is PTable -> (listOf(t.cols.joinToString(" | ")) + t.rows.take(30).map { row -> row.joinToString(" | ") }).joinToString("\n")
          is PText -> t.text
          is PErr -> t.msg
        }
      }
    }
  } catch (e: Exception) { if (e is CancellationException) throw e; "Error: ${e.message ?: e.javaClass.simpleName}" }
}

/** One stream's last values and log lines, as labeled text. */
private fun describeStream(n: String): String {
  // Shows the last eight values to two decimals and the last five logs, each on an indented line.
  val pts = PlotStreams.points(n).takeLast(8).joinToString(", ") { "%.2f".format(it.second) }
  val logs = PlotStreams.logs(n).takeLast(5).joinToString("") { "\n  ${it.level} ${it.msg}" }
  return "$n: $pts$logs"
}
