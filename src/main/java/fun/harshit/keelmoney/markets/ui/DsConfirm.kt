package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import app.ui.AppTheme.ConfirmationDialog

/**
 * Single confirmed action. Returns a fire callback: calling it opens a confirmation dialog with
 * [title], [text], [confirmLabel] and [destructive], and only the dialog's Confirm runs
 * [onConfirm]; dismissing just closes it.
 */
@Composable
fun rememberConfirm(
    title: String,
    text: String? = null,
    confirmLabel: String = "Delete",
    destructive: Boolean = true,
    onConfirm: () -> Unit,
): () -> Unit {
    // rememberSaveable keeps the prompt open across configuration changes.
    val pending = rememberSaveable { mutableStateOf(false) }
    // The remembered confirm lambda reads this state, so it always runs the latest onConfirm
    // without being rebuilt.
    val onConfirmState = rememberUpdatedState(onConfirm)
    if (pending.value) {
        ConfirmationDialog(
            title = title,
            onDismiss = remember(pending) { { pending.value = false } },
            confirmText = confirmLabel,
            onConfirm = remember(pending, onConfirmState) {
                {
                    // Clearing comes first, so an action that fires this prompt again is not
                    // undone by a later reset.
                    pending.value = false
                    onConfirmState.value()
                }
            },
            message = text,
            destructive = destructive,
        )
    }
    // The remembered callback keeps one identity across recompositions; firing while open leaves
    // the dialog open.
    return remember { { pending.value = true } }
}

/** Per-item confirmed action: the fire callback takes the value to confirm, [labelOf] titles the
 *  prompt and [textOf] gives its text, and only its Confirm runs [onConfirm] for that value
 *  (dismissing just clears it). */
@Composable
fun <T> rememberConfirmFor(
    labelOf: (T) -> String,
    textOf: ((T) -> String)? = null,
    confirmLabel: String = "Delete",
    destructive: Boolean = true,
    onConfirm: (T) -> Unit,
): (T) -> Unit {
    // Plain remember, so unlike rememberConfirm a pending item is dropped on configuration change.
    val pending = remember { mutableStateOf<T?>(null) }
    // Keeps the latest onConfirm for the remembered confirm callback.
    val onConfirmState = rememberUpdatedState(onConfirm)
    // Read once, so the title, text and confirm all use the same item. A null value never opens
    // the dialog.
    val current = pending.value
    if (current != null) {
        ConfirmationDialog(
            title = labelOf(current),
            onDismiss = remember { { pending.value = null } },
            confirmText = confirmLabel,
            onConfirm = remember(onConfirmState, current) {
                {
                    pending.value = null
                    onConfirmState.value(current)
                }
            },
            message = textOf?.invoke(current),
            destructive = destructive,
        )
    }
    // Firing while the dialog is open replaces the pending item.
    return remember { { value: T -> pending.value = value } }
}
