package `fun`.harshit.keelmoney.markets.data

import `fun`.harshit.keelmoney.markets.MarketsEnv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlinx.serialization.json.JsonPrimitive

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

import java.util.concurrent.CancellationException

/**
 * A best-effort guess of a source's names, JSON paths and fields. If discovery
 * fails, the error message comes back as the only entry in the field list.
 */
internal suspend fun PlotEngine.discover(ds: PDs, p: PPanel): PDisc = withContext(Dispatchers.IO) {
  // A cancelled coroutine is rethrown below; any other failure becomes a single parenthesised
  // entry in levels instead of an exception.
  try {
    when (ds.type) {
      "api" -> {
        val fromApi = MarketsEnv.api.get(PlotEngine.apiRoute(p)).toString()
        val root = JSONTokener(fromApi).nextValue()
        val paths = ArrayList<String>(); walk(paths, root, "", 0)
        val rel = if (p.path.isBlank()) root else jpath(root, p.path)
        // An array is sampled by its first element only; an empty array gives null, and so no
        // levels.
        val rec = if (rel is JSONArray) if (rel.length() > 0) rel.get(0) else null else rel
        // Nested arrays share their parent's path, so duplicates are dropped here.
        PDisc(ops = paths.distinct(), levels = flatAll(rec).keys.toList())
      }
      "test" -> PDisc(fields = listOf("sine", "random", "walk", "mix", "table", "logs"))
      "local" -> PDisc(fields = PlotStreams.names())
      "phone" -> PDisc(fields = listOf("battery", "memory", "storage", "temp", "all"))
      "stream" -> {
        val all = MarketsEnv.api.get("/actions/streams")
        val streams = all.arr("streams")
        val name = PlotEngine.names(p.query).firstOrNull()
        // Uses the fields of the first named stream; an unknown name or non-primitive entries give
        // none.
        val fields = streams.firstOrNull { it.str("name") == name }?.arr("fields")?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList()
        PDisc(fields = streams.mapNotNull { it.str("name") }, levels = fields)
      }
      "csv" -> PDisc(levels = csvRows(PlotEngine.fetch(PlotEngine.httpUrl(p, ds), ds.headers)).firstOrNull()?.keys?.toList() ?: emptyList())
      "market" -> PDisc(fields = listOf("Binance:BTCUSDT:1h", "Binance:ETHUSDT:15m", "NSE:^NSEI:1d", "US:^GSPC:1d", "CME:GC=F:1d"), levels = listOf("close", "open", "high", "low", "volume"))
      "tracker" -> PDisc(fields = listOf("elo", "activity", "focus"))
      "http" -> {
        val body = PlotEngine.fetch(PlotEngine.httpUrl(p, ds), ds.headers)
        val root = JSONTokener(body).nextValue()
        val paths = ArrayList<String>(); walk(paths, root, "", 0)
        val rel = if (p.path.isBlank()) root else jpath(root, p.path)
        val rec = if (rel is JSONArray) if (rel.length() > 0) rel.get(0) else null else rel
        val levels = flatAll(rec).keys.toList()
        PDisc(ops = paths.distinct(), levels = levels)
      }
      else -> PDisc()
    }
  } catch (e: Exception) {
    if (e is CancellationException) throw e
    // Falls back to "failed" when the exception has no message.
    PDisc(levels = listOf("(${e.message ?: "failed"})"))
  }
}

private fun walk(acc: ArrayList<String>, v: Any?, path: String, depth: Int) {
  // Depths 0 to 4 are visited, so paths go at most five containers deep.
  if (depth > 4) return
  when (v) {
    is JSONArray -> { if (v.length() > 0) acc.add(path); if (v.length() > 0) walk(acc, v.get(0), path, depth + 1) }
    is JSONObject -> for (k in v.keys()) {
      val child = v.get(k)
      // Scalar children add no path; only objects and arrays extend the dotted key.
      if (child is JSONArray || child is JSONObject) walk(acc, child, if (path.isEmpty()) k else "$path.$k", depth + 1)
    }
    else -> {}
  }
}
