/*
 * Draws an "All" chip followed by one chip per given country, and writes the choice into the
 * shared country state, where an empty string means no filter.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme.Chip

internal class CountryFilterOption(
    private val cur: MutableState<String>,
    private val countries: List<String>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val sUiLabel = "All"
        val sSelected = cur.value.isEmpty()
        val sCb = androidx.compose.runtime.remember(cur) { { cur.value = "" } }
        Chip(sUiLabel, sSelected, sCb)
        // Chips follow the order of the list passed in. Only one chip is selected at a time,
        // because selection compares against a single value.
        for (sC in countries) {
            val sSel = cur.value == sC
            val sCb2 = androidx.compose.runtime.remember(cur, sC) { { cur.value = sC } }
            Chip(sC, sSel, sCb2)
        }
    }
}
