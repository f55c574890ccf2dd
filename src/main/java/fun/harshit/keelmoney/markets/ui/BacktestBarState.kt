package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.ui.*

/**
 * Holds the state and action callbacks for the backtest bottom action bar.
 *
 * [onRun] and [onSave] default to no-ops so calls before they are set are safe.
 */
internal object BacktestBarState {
    var visible by mutableStateOf(false)
    /**
     * Plain fields, unlike the others: reassigning a callback triggers no recomposition; callers
     * get whichever is set when invoked.
     */
    var onRun: () -> Unit = {}
    var onSave: () -> Unit = {}
    var runLabel: String by mutableStateOf("Run")
    var busy: Boolean by mutableStateOf(false)
    var canSave: Boolean by mutableStateOf(true)
}
