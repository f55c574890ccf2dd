package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.MarketData
import `fun`.harshit.keelmoney.markets.data.MarketRelay
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.RelayException
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * Load the picked market, symbol and interval. Nothing happens while fresh
 * data is already loaded. On failure the reason is shown; a relay refusal
 * that is not an outage ends the attempts, anything else is retried after
 * the relay's backoff. While nothing is loaded yet, cached bars for the
 * same selection are shown in the meantime.
 */
suspend fun ChartPanelLoader(
    wantN: Int,
    key: String,
    data: MutableState<MarketData?>,
    market: MutableState<String>,
    symbol: MutableState<String>,
    interval: MutableState<String>,
    error: MutableState<String?>,
    loadedKey: MutableState<String?>,
) {
    // Data with a positive offlineAt still gets a fresh load.
    if (data.value != null && (data.value?.offlineAt ?: 0L) <= 0L) return
    var tries = 0
    while (true) {
        try {
            val d = Markets.load(market.value, symbol.value,
                interval.value, wantN)
            data.value = d
            error.value = null
            loadedKey.value = key
            return
        } catch (e: Exception) {
            // Rethrown so cancelling the coroutine stops the loop instead of being retried.
            if (e is CancellationException) throw e
            error.value = e.message ?: "Couldn't load"
            val relayError = e as? RelayException
            // A refusal not marked unavailable stops here and keeps the error shown.
            if (relayError != null && !relayError.unavailable) return
            // Cached bars only fill an empty slot and never replace loaded data.
            if (data.value == null) {
                val cached = Markets.cached(
                    market.value, symbol.value, interval.value)
                if (cached != null) {
                    data.value = cached
                    loadedKey.value = key
                }
            }
            // tries grows on each failure so the relay's backoff lengthens, scaled by
            // Power.mult().
            val wait = Power.mult() * MarketRelay.nextDelayMs(
                tries++, Math.random(),
                relayError?.retryAfterMs)
            // The retry time is recorded before waiting.
            MarketRelay.noteRetryAt(System.currentTimeMillis() + wait)
            delay(wait)
            // If fresh data arrived during the wait, retrying stops.
            if (data.value != null &&
                (data.value?.offlineAt ?: 0L) <= 0L) return
        }
    }
}

// Periodically refresh the loaded chart window, and keep any spread/ratio
// overlay in step. A failed round is ignored until the next one.
internal class ChartPanelLoader(
    private val data: MutableState<MarketData?>,
    private val market: MutableState<String>,
    private val symbol: MutableState<String>,
    private val interval: MutableState<String>,
    private val spreadWith: MutableState<String?>,
    private val dataB: MutableState<MarketData?>,
) {
    suspend fun run() {
        while (true) {
            // The wait comes before each round, so the first reload happens one full period after
            // run starts.
            delay(300_000L * Power.mult())
            runCatching {
                val d = data.value
                val fresh = Markets.load(
                    market.value, symbol.value, interval.value
                )
                // The window read before loading is merged with the fresh tail. A throw in load or
                // merge leaves data unchanged.
                data.value = Markets.mergeTail(d, fresh)
            }
            // With no overlay symbol the round ends here, after the main refresh.
            val b = spreadWith.value ?: continue
            runCatching {
                val fb = Markets.load(market.value, b, interval.value)
                dataB.value = fb
            }
        }
    }
}
