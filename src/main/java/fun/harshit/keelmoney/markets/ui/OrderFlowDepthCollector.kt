/*
 * Parses the second element of each incoming string pair as order-book depth and writes it into
 * Compose state; when a message fails to parse, the last shown depth stays in place.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.MutableState
import `fun`.harshit.keelmoney.markets.data.Depth
import `fun`.harshit.keelmoney.markets.data.Markets
import kotlinx.coroutines.flow.FlowCollector

internal class OrderFlowDepthCollector(private val depthDelegate: MutableState<Depth?>) : FlowCollector<Pair<String, String>> {
    override suspend fun emit(value: Pair<String, String>) {
        val result = Markets.parseDepth(value.second)
        if (result != null) depthDelegate.value = result
    }
}
