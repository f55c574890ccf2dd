/*
 * Renders the asset list with the current symbol highlighted, and writes any tapped symbol into
 * symbolPick for the caller.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun AssetPickerContent(
    assets: List<AssetList.Row>,
    symbol: String,
    symbolPick: MutableState<String?>,
) {
    AssetListPane(
        assets = assets,
        selectedSymbol = symbol,
        onSelect = { symbolPick.value = it },
    )
}
