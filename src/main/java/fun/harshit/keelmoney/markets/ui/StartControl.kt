/*
 * Passes the caller's action string and the strategy id to Paper.control, with no capital
 * argument.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Paper
import app.ui.*

internal suspend fun startControl(id: String, action: String) {
    Paper.control(id, action)
}
