/*
 * Shows a snackbar for path; with a message, requestJob waits at most 5000 ms, and onDismiss runs
 * only on ActionPerformed.
 */
package app.ui

import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.withTimeoutOrNull

suspend fun delayedDismiss(message: String?, repo: MessageSender, path: String, onDismiss: (() -> Unit)?) {
    if (message == null) {
        repo.hostState.showSnackbar(path)
        return
    }
    val result = withTimeoutOrNull(5000L) {
        requestJob(repo, path, message)
    }
    // A timeout yields null, which skips onDismiss.
    if (result === SnackbarResult.ActionPerformed) {
        if (onDismiss != null) {
            onDismiss()
        }
    }
}
