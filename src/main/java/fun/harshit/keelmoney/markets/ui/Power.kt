package `fun`.harshit.keelmoney.markets.ui

import android.os.PowerManager
import `fun`.harshit.keelmoney.markets.MarketsEnv
import app.ui.*

object Power {
    /** Interval multiplier: 3 while battery saver is on, else 1. */
    fun mult(): Long = if (runCatching {
        MarketsEnv.app.getSystemService(PowerManager::class.java)?.isPowerSaveMode == true
    }.getOrDefault(false)) 3L else 1L
}
