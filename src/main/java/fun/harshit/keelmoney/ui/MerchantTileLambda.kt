/*
 * Looks up the merchant's key in byKey for CategoryTile, falling back to "Other" when the key is
 * absent.
 */
package `fun`.harshit.keelmoney.ui

import androidx.compose.runtime.Composable
import `fun`.harshit.keelmoney.data.Slice

@Composable
internal fun MerchantRowTile(byKey: Map<String, String>, m: Slice) {
    CategoryTile(byKey[m.key] ?: "Other")
}
