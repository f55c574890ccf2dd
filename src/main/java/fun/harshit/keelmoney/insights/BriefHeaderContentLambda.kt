/*
 * Fills the brief header with the headline, or "Today's brief" when it is null.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.material3.Text
import app.ui.AppTheme as AppColors
import app.ui.AppTheme
import app.ui.SpacingScale

@Composable
internal fun ColumnScope.BriefHeaderContentLambda(v: Overview) {
    Text(v.headline ?: "Today's brief", style = AppTheme.themeColors.headline, color = AppColors.current().primaryText)
    // The date line appears only when v.date is non-null.
    v.date?.let { raw ->
        Text(
            Fmt.dayLabel(raw) ?: raw,
            style = AppTheme.themeColors.bodySmall,
            color = AppColors.current().secondaryText,
            modifier = Modifier.padding(top = SpacingScale.blockGap)
        )
    }
}
