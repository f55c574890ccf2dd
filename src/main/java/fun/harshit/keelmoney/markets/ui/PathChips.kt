/*
 * Shows one chip per discovered array path, or nothing while discovery is null; an empty path is
 * labelled "(top level)", but onPath gets the raw string.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import app.ui.AppTheme
import `fun`.harshit.keelmoney.markets.data.PDisc

@Composable
internal fun PathChips(disc: PDisc?, onPath: (String) -> Unit) {
    disc?.let { d ->
        for (a in d.arrays) {
            AppTheme.Chip(label = a.ifEmpty { "(top level)" }, selected = false, onClick = { onPath(a) })
        }
    }
}
