package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.ui.*

/**
 * One numeric parameter field, rendered as a labelled [TextField] keyed by [key]. The label is the
 * parameter's display name from [info], falling back to the key. Input is reduced to digits, '.'
 * and '-' and cut to 8 characters.
 */
@Composable
internal fun NumericField(
    key: String,
    info: IndInfo?,
    pv: MutableState<Map<String, String>>,
) {
    // A key with no stored value shows as an empty field.
    val value = pv.value[key].orEmpty()
    AppTheme.DsTextField(
        value,
        { v -> storeNumericValue(pv, key, v) },
        modifier = Modifier.fillMaxWidth(),
        label = info?.params?.firstOrNull { it.first == key }?.second ?: key,
        singleLine = true,
        keyboardOptions = NumberKeyboard,
    )
}

/**
 * Filtering keeps '-' and '.' anywhere and any number of times, so "a1-2.3.4" becomes "1-2.3.4".
 * The cut to 8 applies after filtering.
 */
internal fun storeNumericValue(pv: MutableState<Map<String, String>>, key: String, v: String) {
    pv.value =
        pv.value + (key to v
            .filter { it.isDigit() || it == '.' || it == '-' }
            .take(8))
}
