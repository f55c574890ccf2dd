/*
 * Draws a full-width row with two equal-width buttons that run and save a backtest, taking its
 * text, flags and click handlers from the BacktestBarState passed in. While state.busy is true,
 * both buttons are disabled and the run button reads "Running…" in place of state.runLabel. Save
 * also needs state.canSave.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.actionButton
import app.ui.AppIcons
import app.ui.ButtonVariant
import app.ui.SpacingScale
import app.ui.*

internal class BacktestRunBarContent(private val state: BacktestBarState) {

    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = SpacingScale.small()),
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.medium()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons use weight 1f, so they split whatever width is left after the medium
            // spacing between them.
            actionButton(
                text = if (state.busy) "Running…" else state.runLabel,
                onClick = { state.onRun() },
                modifier = Modifier.weight(1f),
                enabled = !state.busy,
                icon = AppIcons.run,
            )
            actionButton(
                text = "Save",
                onClick = { state.onSave() },
                modifier = Modifier.weight(1f),
                variant = ButtonVariant.Tonal,
                enabled = state.canSave && !state.busy,
            )
        }
    }
}
