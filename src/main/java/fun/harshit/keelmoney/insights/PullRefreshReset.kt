package `fun`.harshit.keelmoney.insights

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import app.ui.AppTheme

/**
 * Runs the refresh callback, keeps the indicator up for a second, then clears
 * it and confirms with a haptic.
 */
private class PullRefreshReset(
    private val view: View,
    private val refreshNow: State<() -> Unit>,
    private val refreshing: MutableState<Boolean>,
) {
    suspend fun reset() {
        // The callback runs before the delay, so the indicator stays up a full second even if it
        // returns at once.
        refreshNow.value.invoke()
        delay(1000L)
        refreshing.value = false
        if (runCatching { AppTheme.current().prefs.haptics }.getOrDefault(true)) {
            view.performHapticFeedback(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    HapticFeedbackConstants.CONFIRM
                } else {
                    HapticFeedbackConstants.CONTEXT_CLICK
                },
            )
        }
    }
}
