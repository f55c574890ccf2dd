/*
 * Renders a full-width tonal button that starts the hand-back and greys itself out while busy is
 * true. A click goes through onHandBack, which sets busy and launches handBackRun in the caller's
 * scope. That run then writes enabled and result and clears busy, so the caller owns and reads all
 * three states.
 */
package `fun`.harshit.keelmoney.markets

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import `fun`.harshit.keelmoney.markets.handover.Takeover
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ui.ButtonVariant
import app.ui.actionButton

/** Button that hands control back to Keel Markets; disabled while a run is busy. */
class HandBackButton(
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val busy: MutableState<Boolean>,
    private val enabled: MutableState<Boolean>,
    private val result: MutableState<Takeover.Outcome?>,
) {
    @Composable
    operator fun invoke(col: ColumnScope) {
        actionButton(
            text = "Hand back to Keel Markets",
            onClick = { onHandBack(scope, busy, ctx, enabled, result) },
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Tonal,
            enabled = !busy.value,
        )
    }

    companion object {
        /** Marks the screen busy and starts the hand-back in [scope], unless one is already running. */
        private fun onHandBack(
            scope: CoroutineScope,
            busy: MutableState<Boolean>,
            ctx: Context,
            enabled: MutableState<Boolean>,
            result: MutableState<Takeover.Outcome?>,
        ) {
            // A click can land before recomposition has disabled the button, so this check keeps a
            // second hand-back from launching alongside the first.
            if (busy.value) return
            // busy is set before the launch so the button is disabled from the moment of the
            // click, and handBackRun sets it back to false once the outcome is published.
            busy.value = true
            scope.launch { handBackRun(ctx, enabled, result, busy) }
        }
    }
}
