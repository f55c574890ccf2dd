/*
 * Passes the action "reset" and an optional capital for the given strategy id to Paper.control.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Paper
import app.ui.*

internal suspend fun resetControl(id: String, capital: Double?) {
    Paper.control(id, "reset", capital)
}
