/*
 * Places the groups in pair side by side in one lazy list row, each card in an equal-weight cell
 * with spacing between cells.
 */
package `fun`.harshit.keelmoney.insights

import app.ui.SpacingScale
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope

internal class GroupPairRow(
	private val pair: List<Group>,
	private val onAsset: (String) -> Unit,
) {
	@Composable
	fun invoke(
		scope: LazyItemScope,
	) {
		Row(
			modifier =
				Modifier.fillMaxWidth(),
			horizontalArrangement =
				Arrangement.spacedBy(
					SpacingScale.getSpacingC(),
				),
		) {
			// Equal weights split the width evenly, so two cards each get half the row minus the
			// gap.
			for (s in pair) {
				Box(
					modifier = Modifier.weight(1.0f),
				) {
					GroupCard(s, onAsset)
				}
			}
			// Empty cell so a lone card keeps half the row width.
			if (pair.size == 1) {
				Box(
					modifier = Modifier.weight(1.0f),
				) {}
			}
		}
	}
}
