package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

// Effects and gestures the chart panels share.

/**
 * [block] runs while the screen is at least started and again each time it starts; it is
 * cancelled when the screen stops and restarted when one of [keys] changes.
 */
@Composable
internal fun LaunchedWhileStarted(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
    val owner = LocalLifecycleOwner.current
    val current = rememberUpdatedState(block)
    LaunchedEffect(owner, *keys) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { current.value(this) }
    }
}

/**
 * Pinch to zoom ([onZoom] gets the gesture's scale factor), drag to pan ([onPan] gets the
 * horizontal distance in pixels) and double-tap to reset. Taps are left to other handlers.
 */
internal fun Modifier.dsPinchPan(onZoom: (Float) -> Unit, onPan: (Float) -> Unit, onReset: () -> Unit): Modifier =
    pointerInput(Unit) {
        detectTransformGestures { _, pan, zoom, _ ->
            if (zoom != 1f) onZoom(zoom)
            if (pan.x != 0f) onPan(pan.x)
        }
    }.pointerInput(Unit) {
        var lastUp = 0L
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            val up = waitForUpOrCancellation() ?: return@awaitEachGesture
            // Two taps within the double-tap timeout reset; the ups are not consumed.
            if (up.uptimeMillis - lastUp < viewConfiguration.doubleTapTimeoutMillis) {
                lastUp = 0L
                onReset()
            } else {
                lastUp = up.uptimeMillis
            }
        }
    }
