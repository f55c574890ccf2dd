/*
 * Draws support and resistance levels as labelled rows inside a column, with one row for each
 * non-empty list, and then a footnote explaining the touch-count marker. Each row pairs a
 * fixed-width label with that list's level prices joined into one line, coloured by the list they
 * came from.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.Dimens
import app.ui.AppTheme as Palette
import app.ui.SpacingScale

@Composable
internal fun ColumnScope.LevelList(sup: List<Level>, res: List<Level>) {
    // An empty list produces no row, so if both lists are empty only the footnote is shown.
    listOf("Support" to sup, "Resistance" to res).forEach { (label, items) ->
        if (items.isEmpty()) return@forEach
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = SpacingScale.spaceXS),
            horizontalArrangement = Arrangement.spacedBy(SpacingScale.spaceSM),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed width keeps the value text of both rows starting at the same horizontal
            // position.
            Text(
                text = label,
                modifier = Modifier.width(SpacingScale.spaceLG + Dimens.inset),
                color = Palette.colors().onSurface,
                maxLines = 1,
                style = AppTheme.themeColors.detail
            )
            // Each level becomes its formatted price, followed by " (xN)" when touches is
            // non-null. For example, touches 3 appends " (x3)" and a null count appends nothing.
            // Entries are separated by three spaces.
            Text(
                text = items.joinToString("   ") {
                    "${Fmt.price(it.price)}${it.touches?.let { t -> " (x$t)" }.orEmpty()}"
                },
                modifier = Modifier.weight(1f),
                color = if (label == "Support") Palette.colors().success else Palette.colors().error,
                style = AppTheme.themeColors.detail.merge(tab)
            )
        }
    }
    Text(
        text = "x = how many times price touched the level",
        modifier = Modifier.padding(top = SpacingScale.spaceMD),
        color = Palette.colors().onSurface,
        style = AppTheme.themeColors.label
    )
}
