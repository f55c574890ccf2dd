/*
 * Lays out one group card inside a column: a header row with the title, an optional confidence
 * label and a bias pill, then the summary if present, then one row per asset. Clicking an asset
 * row passes that asset's symbol to onAsset.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.ColumnScope
import app.ui.AppTheme
import app.ui.SpacingScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.foundation.layout.Arrangement

internal class GroupCardLambda(
	private val group: Group,
	private val onAsset: (String) -> Unit,
) {
	@Composable
	operator fun invoke(
		scope: ColumnScope,
	) {
		Row(
			modifier =
				Modifier.fillMaxWidth(),
			horizontalArrangement =
				Arrangement.spacedBy(
					SpacingScale.getSpacingC(),
				),
			verticalAlignment = Alignment.Companion.CenterVertically,
		) {
			// Weight 1 gives the title the width left over after the confidence text and pill, so
			// a long title ellipsizes on one line instead of pushing them out of the row.
			Text(
				text = group.title,
				modifier =
					Modifier.weight(1.0f),
				color = AppTheme.current().textPrimary,
				maxLines = 1,
				overflow = TextOverflow.Companion.Ellipsis,
				style =
					AppTheme.themeColors.title,
			)
			// When Fmt.confidence yields null the label is left out and the pill follows the title
			// directly.
			Fmt.confidence(group.confidence)?.let { s ->
				Text(
					text = s,
					color = AppTheme.current().textSecondary,
					maxLines = 1,
					style =
						AppTheme.themeColors.label.merge(tab),
				)
			}
			val value = Tones.biasLabel(group.bias)
			val value2 = Tones.bias(group.bias)
			TonePill(
				value,
				value2,
				Modifier.semantics {
					// Joins the group title with Tones.biasWord so the pill is announced together
					// with the group it belongs to.
					contentDescription = "${group.title} bias ${Tones.biasWord(group.bias)}"
				},
				true,
			)
		}
		// Copied to a local so the null check smart-casts it; shown text is capped at four lines.
		val summary = group.summary
		if (summary != null) {
			Text(
				text = summary,
				modifier =
					Modifier.padding(
						top = SpacingScale.getSpacingE(),
					),
				color = AppTheme.current().textSecondary,
				maxLines = 4,
				overflow = TextOverflow.Companion.Ellipsis,
				style = AppTheme.themeColors.body,
			)
		}
		Column(
			modifier =
				Modifier.padding(
					top = SpacingScale.getSpacingC(),
				),
			verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingE()),
			horizontalAlignment = Alignment.Companion.Start,
		) {
			for (s in group.assets) {
				// Keying by symbol keeps each row's composition state with its asset when the list
				// is reordered.
				key(s.symbol) {
					AssetRow(
						asset = s,
						onClick = { onAsset(s.symbol) },
					)
				}
			}
		}
	}
}
