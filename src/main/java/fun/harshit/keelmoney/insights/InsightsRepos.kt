/*
 * Builds cached fetchers for the insights endpoints, all sharing one cache handle, transport and
 * clock. For each fetcher, the route path from InsightsRoutes serves as the cache key. Its decoder
 * parses the bytes as JSON, applies the endpoint's parser and throws when that returns null. Its
 * TTL is looked up in InsightsPolicy by route name and optional interval.
 */
package `fun`.harshit.keelmoney.insights

import app.sync.CacheHandle
import app.sync.CachedFetcher
import app.sync.Fetcher
import kotlinx.serialization.json.JsonElement
import java.time.LocalDate

/** Cached repositories for the insights routes, built over a CacheHandle and a Fetcher. */
class InsightsRepos(
    private val store: CacheHandle,
    private val fetcher: Fetcher,
    private val now: () -> Long = { System.currentTimeMillis() },
) {

  // The route argument only picks the TTL policy; the key string alone identifies the cache entry.
  private fun <T : Any> repo(
      key: String,
      route: String,
      interval: String? = null,
      parse: (JsonElement?) -> T?,
  ) = CachedFetcher(
      key = key,
      handle = store,
      transport = fetcher,
      decode = { b -> parse(InsightsParse.json(b)) ?: error("not parsable") },
      ttlMs = InsightsPolicy.ttlMs(route, interval),
      now = now,
  )

  fun overview(date: String? = null) =
      repo(InsightsRoutes.overview(date), "overview") { InsightsParse.overview(it) }

  fun month() = repo(InsightsRoutes.MONTH, "month") { InsightsParse.month(it) }

  // Builds the same decode-or-throw fetcher directly, with its TTL looked up for "symbols" and no
  // interval.
  fun symbols() =
      CachedFetcher(InsightsRoutes.SYMBOLS, store, fetcher,
          { b -> InsightsParse.symbols(InsightsParse.json(b)) ?: error("not parsable") },
          InsightsPolicy.ttlMs("symbols"), now)

  fun chart(symbol: String, interval: String): CachedFetcher<ChartData> {
    // The limit is part of the key, so "1d" caches under limit=260 and every other interval under
    // 240.
    val limit = InsightsRoutes.limit(interval)
    return repo(InsightsRoutes.chart(symbol, interval, limit), "chart", interval) { InsightsParse.chart(it) }
  }

  fun events(date: String, days: Int): CachedFetcher<EventList> {
    // An unparsable date is passed on as null.
    return repo(InsightsRoutes.events(date, days), "events") { InsightsParse.events(it, runCatching { LocalDate.parse(date) }.getOrNull()) }
  }

  fun event(id: String) = repo(InsightsRoutes.event(id), "event") { InsightsParse.eventDetail(it) }
}
