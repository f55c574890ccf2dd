package `fun`.harshit.keelmoney.insights

import C0.contentDescription
import C0.semantics
import H.Text
import H1.AppColors
import H1.AppTheme
import H1.Dimens
import H1.SpacingScale
import X.Alignment
import X.Modifier
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import s.Arrangement
import x.CircleShape

internal class RegimeCardLambda(
	private val regime: Regime,
) {
	@Composable
	operator fun invoke(
		scope: s.z_2,
	) {
		Row(
			modifier =
				Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingC),
			verticalAlignment = Alignment.Companion.CenterVertically,
		) {
			// The weighted caption pushes the confidence text to the row's end.
			Text(
				text = "Market regime",
				modifier =
					Modifier.weight(1.0f),
				color = AppColors.colorScheme.textSecondary,
				style = AppTheme.themeColors.caption,
			)
			// This is omitted when Fmt.confidence returns null, and then only the caption remains
			// in the header.
			Fmt.confidence(regime.confidence)?.let { s ->
				Text(
					text = (("Confidence ") + s),
					color = AppColors.colorScheme.textSecondary,
					maxLines = 1,
					style =
						AppTheme.themeColors.label.merge(tab),
				)
			}
		}
		// mergeDescendants folds the pill into one accessibility node, announced as "Regime"
		// followed by its label.
		Row(
			modifier =
				Modifier
					.padding(
						top = SpacingScale.spacingE,
					).semantics(mergeDescendants = true) {
						contentDescription = "Regime " + Tones.regimeLabel(regime.name)
					},
		) {
			TonePill(
				Tones.regimeLabel(regime.name),
				Tones.regime(regime.name),
				Modifier,
				true,
			)
		}
		// At most the first five evidence lines are shown. An empty list leaves only the header
		// and the pill.
		for (s in regime.evidence.take(5)) {
			Row(
				modifier =
					Modifier.fillMaxWidth().padding(
						top =
							SpacingScale.spacingE,
					),
				horizontalArrangement = Arrangement.spacedBy(SpacingScale.spacingC),
			) {
				// Bullet dot in front of each evidence line.
				Box(
					Modifier
						.padding(top = SpacingScale.spacingE + SpacingScale.spacingA)
						.size(Dimens.bulletSize - SpacingScale.spacingA)
						.background(AppColors.colorScheme.textSecondary, CircleShape),
				)
				// The weight lets long evidence wrap beside the dot instead of pushing it out of
				// the row.
				Text(
					text = s,
					modifier = Modifier.weight(1.0f),
					color = AppColors.colorScheme.textPrimary,
					style = AppTheme.themeColors.caption,
				)
			}
		}
	}
}
