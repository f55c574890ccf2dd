package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Process-scoped, in-memory holder for navigation requests aimed at Markets.
object MarketsNav {
    /** A requested Markets tab index, or null when there is none. */
    var tabRequest by mutableStateOf<Int?>(null)

    /** A strategy id to pre-select on Markets, or null when there is none. */
    var strategyRequest by mutableStateOf<String?>(null)

    /** Counter bumped to ask Markets' chart to refresh its view. */
    var chartEpoch by mutableIntStateOf(0)
}
