/*
 * Suspends while calling Paper.refresh with true, for the strategies tab.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Paper
import app.ui.*

internal suspend fun refreshStrategiesTab() {
    Paper.refresh(true)
}
