package `fun`.harshit.keelmoney.insights

import android.view.HapticFeedbackConstants
import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import app.ui.AppTheme

/**
 * Plays a haptic tick each time the pull reaches the refresh threshold.
 * Haptics stay on when the setting cannot be read.
 */
internal class InsightsPullRefreshCollector(private val view: View) : FlowCollector<Boolean> {
    /**
     * Only a true value ticks, so falling back below the threshold stays silent.
     */
    override suspend fun emit(value: Boolean) {
        if (value) {
            if (runCatching { AppTheme.current().prefs.haptics }.getOrDefault(true)) view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        }
    }
}
