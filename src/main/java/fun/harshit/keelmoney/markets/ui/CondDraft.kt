/*
 * Holds one condition row's editable fields as Compose snapshot state, so assigning any field
 * recomposes whatever reads it; only type takes a constructor value, which defaults to "price".
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Editable state of a single condition row, held in Compose state so edits recompose the UI. */
internal class CondDraft(type: String = "price") {
    var type by mutableStateOf(type)
    var op by mutableStateOf("crosses_above")
    var value by mutableStateOf("")
    var ind by mutableStateOf("rsi")
    var params by mutableStateOf(listOf<String>())
    /**
     * Int-specialised state avoids boxing; line starts at 0 and line2 at 1.
     */
    var line by mutableIntStateOf(0)
    var ind2 by mutableStateOf("ema")
    var params2 by mutableStateOf(listOf<String>())
    var line2 by mutableIntStateOf(1)
    var sameInd by mutableStateOf(true)
    var dir by mutableStateOf("above")
    var bars by mutableStateOf("12")
    var kind by mutableStateOf("bearish")
    var lookback by mutableStateOf("30")
}
