/*
 * Shows the three numbered takeover steps as caption chips, in order: copy and check the Keel
 * Markets data, pause Keel Markets, then switch Markets on in Keel Money.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.runtime.Composable
import app.ui.showCacheChip

internal val `takeoverSteps`: @Composable() () -> Unit = {
    showCacheChip(
        "1. Copy and check",
        subtitle = "Watchlist, layouts, indicators, saved charts, backtests, portfolio and settings are read from Keel Markets and compared by checksum and counts",
    )
    showCacheChip(
        "2. Pause Keel Markets",
        subtitle = "Its reminders, sync and live trading are switched off (kill switch on). It keeps all its data forever",
    )
    showCacheChip(
        "3. Switch on here",
        subtitle = "Markets then runs in Keel Money only, so nothing is done twice",
    )
}
