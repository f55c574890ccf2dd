/*
 * Holds one transient message with an optional undo action and draws it as an animated banner that
 * hides itself five seconds after the latest message. showMessage writes the state and bumps the
 * counter. Banner keys its timeout on that counter, and its Undo button clears the message before
 * running the action.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

class MessageBannerState {
    /**
     * Non-null while the banner is shown; it is Compose state, so setting it recomposes Banner.
     */
    val messageState = mutableStateOf<String?>(null)

    /**
     * Bumped once per showMessage, so even a repeat of the same text restarts the timeout.
     */
    val refreshCounter = mutableIntStateOf(0)

    /**
     * A plain field rather than state; Banner sees a new value because showMessage also changes
     * messageState in the same call.
     */
    var pendingAction: (() -> Unit)? = null

    @Composable
    fun Banner(modifier: Modifier = Modifier) {
        val shown = refreshCounter.intValue
        // Each new message restarts the wait, after which the banner hides without running the action.
        LaunchedEffect(shown) {
            delay(5000L)
            // The check guards against a newer message. For example, shown 3 against a counter of
            // 4 leaves the banner to the newer timeout.
            if (refreshCounter.intValue == shown) {
                messageState.value = null
                pendingAction = null
            }
        }
        AnimatedVisibility(
            messageState.value != null,
            modifier,
            enter = expandVertically(Motion.defaultSpec()) + fadeIn(Motion.durationSpec(200)),
            exit = shrinkVertically(Motion.defaultSpec()) + fadeOut(Motion.durationSpec(120)),
        ) {
            val theme = AppTheme.current()
            Row(
                Modifier.fillMaxWidth().background(theme.surfaceVariant, AppShapes.card())
                    .padding(horizontal = Spacing.large, vertical = Spacing.extraSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(messageState.value ?: "", Modifier.weight(1f), theme.text, style = theme.typography.body)
                if (pendingAction != null) {
                    // The action is copied out before both fields are cleared, so the banner hides
                    // first and a later tap finds no action to run.
                    TextButton(onClick = {
                        val action = pendingAction
                        messageState.value = null
                        pendingAction = null
                        action?.invoke()
                    }) { Text("Undo", color = theme.accent) }
                }
            }
        }
    }

    fun showMessage(s: String, pendingAction: (() -> Unit)?) {
        messageState.value = s
        this.pendingAction = pendingAction
        // The bump comes after the message and action are set, so the restarted timeout applies to
        // the new pair.
        refreshCounter.intValue = refreshCounter.intValue + 1
    }
}
