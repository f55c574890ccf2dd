/*
 * Shows one chip per discovered name, labelled through plotWords but passing the raw name to
 * onQuery.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.PDisc

@Composable
internal fun QueryChips(disc: PDisc?, onQuery: (String) -> Unit) {
    disc?.let { d ->
        for (q in d.names) {
            AppTheme.Chip(label = plotWords(q), selected = false, onClick = { onQuery(q) })
        }
    }
}
