/*
 * Keeps a live list of liquidations: each emitted pair's string half is parsed, and a failed parse
 * is dropped. The newest entry goes first, and the caller-owned buf keeps at most 12.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Markets
import kotlin.jvm.internal.Ref
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class LiquidationsFeedCollector(
    private val buf: ArrayList<Markets.Liq>,
    private val shownAt: Ref.LongRef,
    private val rows: MutableState<List<Markets.Liq>>,
) : FlowCollector<Pair<*, String>> {
    override suspend fun emit(value: Pair<*, String>) {
        val liq = Markets.parseLiq(value.second) ?: return
        buf.add(0, liq)
        while (buf.size > 12) buf.removeAt(buf.size - 1)
        // Throttle recompositions to at most one per 700 ms.
        val now = System.currentTimeMillis()
        // An entry that arrives inside the 700 ms window stays in buf and only appears when a
        // later emission passes this check.
        if (now - shownAt.element > 700) {
            rows.value = buf.toList()
            shownAt.element = now
        }
    }
}
