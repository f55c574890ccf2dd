/*
 * Draws three chips that write "High", "Medium" or "Low" into the shared impact state, which the
 * events list reads as a minimum rank.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme.Chip

internal class CalendarImpactOption(
    private val impact: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        for (o in listOf("High" to "High impact", "Medium" to "Medium+", "Low" to "Everything")) {
            val v = o.component1()
            val label = o.component2()
            val sel = impact.value == v
            // Keyed on state and value, so each chip keeps the same click lambda across
            // recompositions.
            val cb = androidx.compose.runtime.remember(impact, v) { { impact.value = v } }
            Chip(label, sel, cb)
        }
    }
}
