/*
 * Adapts GroupCard to a lazy list item, rendering one group and passing onAsset through unchanged.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class GroupItem(
	private val group: Group,
	private val onAsset: (String) -> Unit,
) {
	@Composable
	operator fun invoke(
		scope: LazyItemScope,
	) {
		GroupCard(group, onAsset)
	}
}
