package `fun`.harshit.keelmoney.insights

import java.net.URLEncoder

/** Route paths for the insights and analyst endpoints. */
object InsightsRoutes {
  const val BASE = "/actions/markets/insights"
  const val SYMBOLS = "$BASE/symbols"
  const val MONTH = "$BASE/month"
  const val ASK = "/actions/markets/analyst/ask"

  /**
   * Uses form encoding, so a space becomes "+" rather than "%20".
   */
  private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

  /**
   * A null date leaves the path with no query string.
   */
  fun overview(date: String?): String = "$BASE/overview" + (date?.let { "?date=$it" } ?: "")

  fun chart(symbol: String, interval: String, limit: Int): String =
      "$BASE/chart?symbol=${enc(symbol)}&interval=$interval&limit=$limit"

  fun events(date: String, days: Int): String = "$BASE/events?date=$date&days=$days"

  fun event(id: String): String = "$BASE/events/${enc(id)}"

  /**
   * Default number of bars for a chart: 260 for the 1d interval, 240 otherwise.
   */
  fun limit(interval: String): Int = if (interval == "1d") 260 else 240

  /**
   * Job paths sit under the analyst prefix, not BASE.
   */
  fun job(id: String): String = "/actions/markets/analyst/jobs/${enc(id)}"
}
