/*
 * Draws the analyst question box: a text field bound to the caller-owned state q, an Ask button
 * that passes the trimmed question to ui.onAsk, a fixed disclaimer, an optional notice, and a row
 * for questions still queued. The caller owns q and this code both reads and clears it. ui
 * supplies the busy flag, notice, pending list and both callbacks, so what happens to a question
 * after Ask is decided outside this function.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppTheme as AppColors
import app.ui.AppTheme
import app.ui.ButtonVariant
import app.ui.actionButton
import app.ui.SpacingScale
import androidx.compose.material3.Text

@Composable
internal fun ColumnScope.AnalystBoxContent(ui: AnalystUi, q: MutableState<String>) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SpacingScale.rowGap),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppTheme.DsTextField(
            value = q.value,
            // Questions are capped at 300 characters.
            onValueChange = { q.value = it.take(300) },
            modifier = Modifier.weight(1f),
            placeholder = "Why is gold falling?",
            singleLine = true
        )
        actionButton(
            text = "Ask",
            onClick = {
                val clean = q.value.trim()
                if (clean.isNotEmpty()) {
                    ui.onAsk(clean)
                    // The field is cleared only after onAsk has been called with the question, so
                    // a blank question leaves the field untouched.
                    q.value = ""
                }
            },
            enabled = !q.value.isBlank() && !ui.busy
        )
    }
    Text(
        "The analyst runs its own studies on stored data. Answers are scenarios and evidence, not orders.",
        color = AppColors.current().secondaryText,
        style = AppTheme.themeColors.bodySmall,
        modifier = Modifier.padding(top = SpacingScale.blockGap)
    )
    // The notice line appears only when ui.notice is non-null.
    ui.notice?.let { Text(it, color = AppColors.current().accentText, style = AppTheme.themeColors.bodySmall, modifier = Modifier.padding(top = SpacingScale.blockGap)) }
    // The queued-questions row is left out entirely when nothing is pending.
    if (ui.pending.isNotEmpty()) {
        Row(
            Modifier.fillMaxWidth().padding(top = SpacingScale.blockGap),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "${ui.pending.size} question${if (ui.pending.size == 1) "" else "s"} waiting to be sent when you are online",
                color = AppColors.current().accentText,
                style = AppTheme.themeColors.bodySmall,
                modifier = Modifier.weight(1f)
            )
            // Retry hands the pending queue back to the caller through ui.onRetryPending.
            actionButton("Retry", onClick = ui.onRetryPending, variant = ButtonVariant.Tonal)
        }
    }
}
