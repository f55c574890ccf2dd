/*
 * Renders the title text for an asset-list group row. The title is looked up from the row's
 * groupId and padded at the start and top.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.AppTheme
import app.ui.AppTheme as Palette
import app.ui.SpacingScale

@Composable
internal fun AssetGroupHeader(row: AssetList.Row) {
    val title = GroupMeta.title(row.groupId)

    Text(
        text = title,
        modifier = Modifier.padding(
            start = SpacingScale.spaceMD,
            top = SpacingScale.spaceSM
        ),
        color = Palette.colors().onSurface,
        style = AppTheme.themeColors.title
    )
}
