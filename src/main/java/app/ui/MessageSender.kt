package app.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MessageSender(val hostState: SnackbarHostState, val scope: CoroutineScope) : KeyedHandlers {
    override fun registerHandler(message: String, onUndo: (() -> Unit)?) {
        // Uses a fixed "Undo" label.
        registerNamedHandler(message, "Undo", onUndo)
    }

    override fun registerNamedHandler(message: String, action: String?, onActionPerformed: (() -> Unit)?) {
        // Any snackbar still showing is dismissed before the new one is launched on scope.
        hostState.currentSnackbarData?.dismiss()
        scope.launch { delayedDismiss(action, this@MessageSender, message, onActionPerformed) }
    }
}
