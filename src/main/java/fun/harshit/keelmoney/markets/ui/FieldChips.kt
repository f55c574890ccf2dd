/*
 * Shows one chip per field found by discovery, or nothing while discovery is null; a tap routes
 * the field either to the x-axis callback or to the general field callback, depending on a shared
 * flag.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.PDisc

@Composable
internal fun FieldChips(
    disc: PDisc?,
    onX: (String) -> Unit,
    onField: (String) -> Unit,
    asX: MutableState<Boolean>,
) {
    disc?.let { d ->
        for (f in d.fields) {
            AppTheme.Chip(label = f, selected = false, onClick = {
                // A pending x-axis pick consumes the next tapped field.
                if (asX.value) {
                    onX(f)
                    // The flag is cleared here, so an x-axis pick covers one tap and later taps go
                    // to onField until the caller sets it again.
                    asX.value = false
                } else {
                    onField(f)
                }
            })
        }
    }
}
