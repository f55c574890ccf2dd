package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.AppTheme.Chip
import app.ui.SmallLabel

// Indicator line selector chips; falls back to "1","2","3" when no line names
// are known.
@Composable
internal fun LinePicker(names: MutableState<List<String>>, line: Int, onLine: (Int) -> Unit) = Row {
    SmallLabel("Line")
    val labels = names.value.ifEmpty { listOf("1", "2", "3") }
    labels.forEachIndexed { i, name ->
        Chip(name, selected = line == i, onClick = { onLine(i) })
    }
}
