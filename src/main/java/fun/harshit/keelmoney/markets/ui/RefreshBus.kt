/*
 * Shared counter; each poke sets a new value that tick's collectors receive.
 */
package `fun`.harshit.keelmoney.markets.ui

import kotlinx.coroutines.flow.MutableStateFlow
import app.ui.*

object RefreshBus {
    val tick = MutableStateFlow(0)

    fun poke() { tick.value = tick.value + 1 }
}
