package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.MarketData
import `fun`.harshit.keelmoney.markets.data.Markets
import kotlinx.coroutines.delay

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
