package `fun`.harshit.keelmoney.insights

import C0.contentDescription
import C0.semantics
import H.Text
import H1.AppColors
import H1.AppTheme
import H1.SpacingScale
import P0.TextOverflow
import X.Alignment
import X.Modifier
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import s.Arrangement

internal class GroupCardLambda(
	private val group: Group,
	private val onAsset: (String) -> Unit,
) {
	@Composable
	operator fun invoke(
		scope: s.z_2,
	) {
		Row(
			modifier =
				Modifier.fillMaxWidth(),
			horizontalArrangement =
				Arrangement.spacedBy(
					SpacingScale.spacingC,
				),
			verticalAlignment = Alignment.Companion.CenterVertically,
		) {
			// Only the title carries weight, so it shrinks and ellipsizes while the confidence
			// text and the pill keep their natural width.
			Text(
				text = group.title,
				modifier =
					Modifier.weight(1.0f),
				color = AppColors.colorScheme.textPrimary,
				maxLines = 1,
				overflow = TextOverflow.Companion.Ellipsis,
				style =
					AppTheme.themeColors.title,
			)
			// Confidence is shown only when Fmt.confidence returns non-null.
			Fmt.confidence(group.confidence)?.let { s ->
				Text(
					text = s,
					color = AppColors.colorScheme.textSecondary,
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
					// Screen readers hear the group title with the bias word, not just the pill's
					// label.
					contentDescription = "${group.title} bias ${Tones.biasWord(group.bias)}"
				},
				true,
			)
		}
		val summary = group.summary
		// Summary is optional. When it is null, the asset column's top padding is the only gap
		// below the header.
		if (summary != null) {
			Text(
				text = summary,
				modifier =
					Modifier.padding(
						top = SpacingScale.spacingE,
					),
				color = AppColors.colorScheme.textSecondary,
				maxLines = 4,
				overflow = TextOverflow.Companion.Ellipsis,
				style = AppTheme.themeColors.body,
			)
		}
		Column(
			modifier =
				Modifier.padding(
					top = SpacingScale.spacingC,
				),
			verticalArrangement = Arrangement.spacedBy(SpacingScale.spacingE),
			horizontalAlignment = Alignment.Companion.Start,
		) {
			for (s in group.assets) {
				// Keying by symbol keeps each row's composition state with its asset when the list
				// changes order.
				key(s.symbol) {
					AssetRow(
						item = s,
						onClick = { onAsset(s.symbol) },
					)
				}
			}
		}
	}
}
