/*
 * Draws a full-width row of four equally weighted chips that switch the EMA20, EMA50 and EMA200
 * overlays and the bands layer on and off. Each chip shows and flips its own MutableState, and
 * those states are owned by whoever builds this item.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.ui.AppTheme

private class IndicatorToggleLambda(
    private val e20Delegate: MutableState<Boolean>,
    private val e50Delegate: MutableState<Boolean>,
    private val e200Delegate: MutableState<Boolean>,
    private val bandsDelegate: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(1f),
            horizontalArrangement = s.l_2.e,
            verticalAlignment = X.b_2.k
        ) {
            // The first three palette entries colour the EMA chips in order, and getOrNull falls
            // back to the default colour when the palette is shorter; a two-colour palette gives
            // EMA200 the default.
            ToggleChip(
                "EMA20",
                AppTheme.colors().palette.getOrNull(0) ?: AppTheme.colors().defaultColor,
                e20Delegate.value,
                remember(e20Delegate) { { e20Delegate.value = !e20Delegate.value } },
                Modifier.weight(1f)
            )
            // Each toggle lambda is remembered keyed on its state object, so recomposition reuses
            // it unless a different state is passed in.
            ToggleChip(
                "EMA50",
                AppTheme.colors().palette.getOrNull(1) ?: AppTheme.colors().defaultColor,
                e50Delegate.value,
                remember(e50Delegate) { { e50Delegate.value = !e50Delegate.value } },
                Modifier.weight(1f)
            )
            ToggleChip(
                "EMA200",
                AppTheme.colors().palette.getOrNull(2) ?: AppTheme.colors().defaultColor,
                e200Delegate.value,
                remember(e200Delegate) { { e200Delegate.value = !e200Delegate.value } },
                Modifier.weight(1f)
            )
            // The bands chip takes its own theme colour rather than a palette slot.
            ToggleChip(
                "Bands",
                AppTheme.colors().bandsColor,
                bandsDelegate.value,
                remember(bandsDelegate) { { bandsDelegate.value = !bandsDelegate.value } },
                Modifier.weight(1f)
            )
        }
    }
}
