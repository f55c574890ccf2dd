/*
 * Turns a flow of string pairs into a throttled trade list for Compose by parsing the second
 * element as a trade. The buffer and last-publish time belong to the caller.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.Trade
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps the newest 40 trades, newest first, and publishes a copy of them
 * at most once every 500 ms.
 */
internal class OrderFlowTradeCollector(
    private val buf: ArrayList<Trade>,
    private val shownAt: Ref.LongRef,
    private val tradesDelegate: MutableState<List<Trade>>,
) : FlowCollector<Pair<String, String>> {
    override suspend fun emit(value: Pair<String, String>) {
        val t = Markets.parseTrade(value.second)
        if (t != null) {
            buf.add(0, t)  // newest first
            while (buf.size > 40) buf.removeAt(buf.size - 1)
            val now = System.currentTimeMillis()
            // If a trade lands inside the 500 ms window, it waits in buf until a later trade
            // arrives after the window. toList hands the state a snapshot, not the buffer that is
            // still changing.
            if (now - shownAt.element > 500L) {
                tradesDelegate.value = buf.toList()
                shownAt.element = now
            }
        }
    }
}
