package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Provides a MessageSender to its content through a composition local. */
object PanelContent {
    /** Outside a panel, messages fall back to toasts. */
    val panelLocal = staticCompositionLocalOf<KeyedHandlers> { ToastNotifier.INSTANCE }

    /** The content with a snackbar host at its bottom; [strokeWidth] is not drawn. */
    @Composable
    fun RenderPanel(modifier: Modifier? = null, strokeWidth: Float = 0f, content: @Composable () -> Unit) {
        // The host state is created once, so the same requests instance is reused on later
        // recompositions.
        val requests = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        // A new MessageSender is made when the scope changes. It always pairs the current scope
        // with the remembered requests.
        val messageSink = remember(scope) { MessageSender(requests, scope) }
        CompositionLocalProvider(panelLocal provides messageSink) {
            Box(modifier ?: Modifier) {
                content()
                SettingsHeader(requests, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
            }
        }
    }
}
