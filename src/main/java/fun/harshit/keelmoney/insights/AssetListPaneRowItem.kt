/*
 * Turns an asset-list row into an AssetRow that reports the row's symbol through onPick and is
 * highlighted when that symbol equals selected.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

@Composable
internal fun AssetRowItem(row: AssetList.Row, onPick: (String) -> Unit, selected: String) {
    AssetRow(
        asset = row.asset,
        onClick = { onPick(row.asset.symbol) },
        selected = row.asset.symbol == selected,
        dense = false,
        muteChip = row.asset.last == null
    )
}
