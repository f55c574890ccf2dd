/*
 * Shows one chip for each entry of CHART_TYPES and marks the one equal to ctype. Tapping a chip
 * updates ctype and saves the choice through the store.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.AppTheme.Chip
import app.ui.PlainLabel
import `fun`.harshit.keelmoney.markets.MarketsStore

internal class ChartTypeStyleRow(
    private val store: MarketsStore,
    private val sfx: String,
    private val ctype: MutableState<String>,
) {
    @Composable
    fun Content() {
        PlainLabel("Style")
        for (t in CHART_TYPES) {
            val on = ctype.value == t
            // The lambda is rebuilt only when t, store or sfx changes. ctype is captured from the
            // composition that first built it.
            val onClick = remember(t, store, sfx) { { setCtype(store, t, ctype, sfx) } }
            Chip(t, on, onClick)
        }
    }

    companion object {
        // Selects the chart type and persists it under the panel's suffix.
        private fun setCtype(
            store: MarketsStore,
            t: String,
            ctype: MutableState<String>,
            sfx: String,
        ) {
            ctype.value = t
            // The key ends with sfx, so panels built with different sfx values keep separate saved
            // chart types.
            store.kvPut("mk_ctype$sfx", t)
        }
    }
}
