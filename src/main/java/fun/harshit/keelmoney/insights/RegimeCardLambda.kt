/*
 * Lays out the market regime card inside a column: a caption row with an optional confidence
 * label, a pill for the regime, then up to five evidence lines each led by a small round dot.
 * Tones turns the regime name into both the pill label and its tone, and the same label feeds the
 * accessibility description.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.ColumnScope
import app.ui.AppTheme
import app.ui.Dimens
import app.ui.SpacingScale
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.CircleShape

internal class RegimeCardLambda(
	private val regime: Regime,
) {
	@Composable
	operator fun invoke(
		scope: ColumnScope,
	) {
		Row(
			modifier =
				Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()),
			verticalAlignment = Alignment.Companion.CenterVertically,
		) {
			Text(
				text = "Market regime",
				modifier =
					Modifier.weight(1.0f),
				color = AppTheme.current().textSecondary,
				style = AppTheme.themeColors.caption,
			)
			// Null from Fmt.confidence hides the label; otherwise it reads "Confidence " followed
			// by the formatted value.
			Fmt.confidence(regime.confidence)?.let { s ->
				Text(
					text = (("Confidence ") + s),
					color = AppTheme.current().textSecondary,
					maxLines = 1,
					style =
						AppTheme.themeColors.label.merge(tab),
				)
			}
		}
		// mergeDescendants makes the row one accessibility node announced as "Regime" plus the
		// label, rather than the pill being read alone.
		Row(
			modifier =
				Modifier
					.padding(
						top = SpacingScale.getSpacingE(),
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
		// Only the first five evidence strings are shown; an empty list leaves the card ending at
		// the pill.
		for (s in regime.evidence.take(5)) {
			Row(
				modifier =
					Modifier.fillMaxWidth().padding(
						top =
							SpacingScale.getSpacingE(),
					),
				horizontalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()),
			) {
				// Bullet dot in front of each evidence line.
				Box(
					Modifier
						.padding(top = SpacingScale.getSpacingE() + SpacingScale.getSpacingA())
						.size(Dimens.bulletSize - SpacingScale.getSpacingA())
						.background(AppTheme.current().textSecondary, CircleShape),
				)
				// Weight 1 makes the text wrap within the width left after the dot rather than
				// overflow the row.
				Text(
					text = s,
					modifier = Modifier.weight(1.0f),
					color = AppTheme.current().textPrimary,
					style = AppTheme.themeColors.caption,
				)
			}
		}
	}
}
