package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import app.ui.AppTheme.Chip
import app.ui.*

/** The column list for the multi-column strategies, switchable inside the picker. */
@Composable
internal fun LineListContent(info: IndInfo, line: MutableIntState) {
    // Selection is by index into info.lines, so reordering lines shifts which one appears
    // selected.
    info.lines.forEachIndexed { i, ln ->
        val sel = line.intValue == i
        Chip(onClick = { line.intValue = i }, label = ln, selected = sel)
    }
}
