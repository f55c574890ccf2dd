/*
 * Draws a category slice's tile by passing its label to CategoryTile.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable
import `fun`.harshit.keelmoney.data.Slice

@Composable
internal fun CategoryRowTile(cat: Slice) {
    CategoryTile(cat.label)
}
