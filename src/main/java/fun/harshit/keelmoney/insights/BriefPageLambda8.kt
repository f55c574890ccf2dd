package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

internal class BriefPageLambda8(
	private val group: Group,
	private val onAsset: (String) -> Unit,
) {
	@Composable
	operator fun invoke(
		scope: t.c_2,
	) {
		// Renders one group on its own, with no filler cell.
		GroupCard(group, onAsset)
	}
}
