/*
 * Sorts each (stream, payload) pair by stream name into one of three paths. When oneSecond is set,
 * aggTrade trades are merged into a local copy. Kline candles are merged straight into data. Every
 * other tick is merged into pending. The Ref holders keep the accumulator, the pending tick and
 * the last-commit times between emits, so the same Refs must be kept for one whole collection.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.MarketData
import `fun`.harshit.keelmoney.markets.data.Markets
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

// Collects (stream, payload) pairs from the live socket.
internal class ChartPanelCollector(
    private val oneSecond: Boolean,
    private val pending: Ref.ObjectRef<Markets.LiveTick?>,
    private val shownAt: Ref.LongRef,
    private val acc: Ref.ObjectRef<MarketData?>,
    private val accAt: Ref.LongRef,
    private val data: MutableState<MarketData?>,
    private val error: MutableState<String?>,
    private val live: MutableState<Markets.LiveTick?>,
) : FlowCollector<Pair<String, String>> {
    override suspend fun emit(s: Pair<String, String>) {
        val (stream, payload) = s
        if (oneSecond && stream.contains("@aggTrade")) {
            // Candles built from aggTrade: accumulate trades in a local
            // copy and commit at most ~3fps.
            val t = Markets.parseAgg(payload) ?: return
            // The first trade seeds acc from the shown data. If data is still null, acc stays null
            // and trades are dropped until data loads.
            val base = acc.element ?: data.value.also { acc.element = it }
            acc.element = base?.let { Markets.mergeTrade(it, t) }
            val now = System.currentTimeMillis()
            // With accAt at 0, the first trade commits at once. Trades that arrive within 350 ms
            // of a commit only change acc, until a later trade passes the gap.
            if (now - accAt.element > 350) {
                accAt.element = now
                data.value = acc.element
                error.value = null
            }
            return
        }
        if (stream.contains("@kline")) {
            val k = Markets.parseKline(payload) ?: return
            val cur = data.value ?: return
            data.value = Markets.mergeCandle(cur, k)
            error.value = null
            return
        }
        // Other ticks are merged continuously but shown at most every 500 ms.
        pending.element = Markets.mergeTick(pending.element, stream, payload)
        val now = System.currentTimeMillis()
        // The merged tick is only published when a tick arrives, so the last ticks of a burst stay
        // in pending until another tick arrives.
        if (now - shownAt.element > 500) {
            live.value = pending.element
            shownAt.element = now
        }
    }
}
