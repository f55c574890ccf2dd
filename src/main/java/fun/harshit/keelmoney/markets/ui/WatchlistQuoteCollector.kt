/*
 * Turns streamed ticker messages into quote updates. The second element of each emitted pair is
 * JSON text; the code reads its symbol field, finds the watchlist entry whose Binance-normalised
 * symbol matches, parses the last price and percent change, and merges them into the shared quotes
 * map. Any step that fails drops the message without changing state.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.Quote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class WatchlistQuoteCollector(
    private val scope: CoroutineScope,
    private val bin: List<Pair<String, String>>,
    private val quotes: MutableState<Map<Pair<String, String>, Quote>>
) : FlowCollector<Pair<String, String>> {

    override suspend fun emit(value: Pair<String, String>) {
        val json = value.second
        // Text that does not parse, or parses to something other than an object, ends processing
        // here.
        val obj = try { Json.parseToJsonElement(json) as? JsonObject } catch (e: Throwable) { null } ?: return
        val sym = (obj["s"] as? JsonPrimitive)?.content ?: return
        // If two entries normalise to the same symbol, only the first one in the list is updated.
        val key = bin.firstOrNull { bin -> Markets.normalise("Binance", bin.second) == sym } ?: return
        val (last, pct) = Markets.parseMini(json) ?: return
        // A new map is built and assigned rather than the old one being changed, so the state
        // write is seen.
        val current = quotes.value
        // Keep the sparkline already loaded for this symbol; only price and change come from the ticker.
        quotes.value = current + (key to Quote(key.first, key.second, last, pct, current[key]?.spark ?: emptyList()))
    }
}
