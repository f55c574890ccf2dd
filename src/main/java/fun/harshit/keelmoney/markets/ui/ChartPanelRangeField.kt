package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import `fun`.harshit.keelmoney.markets.data.PlotRange
import app.ui.AppTheme
import app.ui.HintLabel

/** The range text field plus the hint line below it. */
@Suppress("FunctionName")
@Composable
fun ColumnScope.ChartPanelRangeField(txt: MutableState<String>) {
    val text = txt.value
    // Remembered so the same handler is kept across recompositions.
    val onValueChange = remember {
        { input: String -> txt.value = input.take(8) }
    }
    // Shows an error only when the text is not blank and PlotRange.parse also fails.
    AppTheme.DsTextField(text, onValueChange,
        Modifier.fillMaxWidth(),
        "For example 45d, 8mo, 2y",
        singleLine = true,
        isError = !txt.value.isBlank() &&
            PlotRange.parse(txt.value) == null)
    HintLabel(
        "It loads as many candles as that range needs at the interval you " +
            "picked, up to 20000. For years of history use " +
            "the 1h or 1d interval.")
}
