/*
 * Asks Paper.control to stop the strategy with this id and suspends until the call returns;
 * failures are not caught here.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Paper
import app.ui.*

internal class StrategyDetailStopAction(
    private val id: String
) {
    suspend fun run() {
        Paper.control(id, "stop")
    }
}
