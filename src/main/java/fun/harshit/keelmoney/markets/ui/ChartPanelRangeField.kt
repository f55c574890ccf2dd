package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.c_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import `fun`.harshit.keelmoney.markets.data.PlotRange
import H1.Z1_2
import H1.l2_2
import s.z_2
import e2.q_2

/** The range text field plus the hint line below it. */
@Suppress("FunctionName")
@Composable
fun z_2.ChartPanelRangeField(txt: MutableState<String>) {
    val text = txt.value
    // Remembered so the same handler is kept across recompositions.
    val onValueChange = remember {
        { input: String -> txt.value = q_2.j1(8, input) }
    }
    // Shows an error only when q_2.P0 rejects the text and PlotRange.parse also fails.
    Z1_2.t(text, onValueChange,
        c_2.c(Modifier, 1f),
        "For example 45d, 8mo, 2y",
        singleLine = true,
        isError = !q_2.P0(txt.value) &&
            PlotRange.parse(txt.value) == null)
    l2_2.c(
        "It loads as many candles as that range needs at the interval you " +
            "picked, up to 20000. For years of history use " +
            "the 1h or 1d interval.")
}
