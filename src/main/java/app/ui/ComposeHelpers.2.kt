package app.ui

import android.os.Build
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import java.util.ArrayList

object ComposeHelpers {

    @Composable
    fun MenuEntry(
        title: String,
        modifier: Modifier = Modifier,
        subtitle: String? = null,
        leading: (@Composable () -> Unit)? = null,
        trailing: (@Composable () -> Unit)? = null,
        onClick: (() -> Unit)? = null,
        enabled: Boolean = true,
        selected: Boolean = false
    ) {
        // The alternate style replaces the whole row, and the return skips the default layout.
        if (StyleMode.isAlternate()) {
            AlternateComponents.AltMenuEntry(title, modifier, subtitle, leading, trailing, onClick, enabled, selected)
            return
        }
        val base = modifier.fillMaxWidth()
        // Only clickable rows get the press-scale click handling
        val rowModifier = (if (onClick != null) {
            // The click handler goes on before heightIn and padding, so the press area includes
            // the padding.
            base.pressClickable(onClick = onClick, onClickLabel = null, onLongClickLabel = null)
        } else {
            base
        })
            .heightIn(min = Sizes.minRowHeight)
            .padding(horizontal = Spacing.rowPadding, vertical = Spacing.rowPadding)
        return Row(rowModifier, verticalAlignment = Alignment.CenterVertically) {
            if (leading != null) {
                Box(Modifier.padding(end = Spacing.itemGap)) {
                    leading()
                }
            }
            // The weight makes the text column take the leftover width, which keeps trailing
            // content at the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = AppTheme.current().textPrimary,
                    style = AppTheme.current().typography.title
                )
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = AppTheme.current().textSecondary,
                        style = AppTheme.current().typography.body
                    )
                }
            }
            if (trailing != null) {
                Box(Modifier.padding(start = Spacing.itemGap)) {
                    trailing()
                }
            }
        }
    }

    fun performHaptic(view: View) {
        // No feedback happens unless isSyncEnabled() returns true.
        if (isSyncEnabled()) {
            // The feedback constant changes at SDK 34. Older levels get the other value.
            val type = if (Build.VERSION.SDK_INT >= 34) 26 else 4
            view.performHapticFeedback(type)
        }
    }

    /**
     * Fewer than two bounds always count as balanced. Balanced means the largest bound is at most
     * the truncated median times 2.2. For example, [5, 10, 12, 30] has median 12 and limit 26, so
     * 30 makes it unbalanced.
     */
    fun isSizeBalanced(colBounds: ArrayList<Int>): Boolean {
        if (colBounds.size < 2) return true
        val sorted = colBounds.sorted()
        // Up to three values use the smallest as the median. Larger lists take the upper middle
        // element, so index 2 for four values.
        val median = when {
            sorted.size <= 3 -> sorted.first()
            else -> sorted[sorted.size / 2]
        }
        // A median of zero or below becomes 1, which gives a limit of 2.
        val safeMedian = if (median < 1) 1 else median
        return !(sorted.last() > (safeMedian * 2.2f).toInt())
    }

    @Composable
    fun MenuHeader(modifier: Modifier = Modifier, title: String?) {
        val altStyle = StyleMode.isAlternate()
        return Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.sectionPadding),
            verticalArrangement = Arrangement.spacedBy(Spacing.itemGap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (altStyle) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = AppTheme.current().textSecondary,
                    strokeWidth = 2.dp,
                    trackColor = Color.Transparent
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = AppTheme.current().indicator,
                    strokeWidth = 3.dp,
                    trackColor = AppTheme.current().indicatorTrack
                )
            }
            if (title != null) {
                Text(
                    text = title,
                    color = AppTheme.current().textSecondary,
                    style = AppTheme.current().typography.body
                )
            }
        }
    }

    @Composable
    fun OverflowMenu(
        items: List<String>,
        modifier: Modifier = Modifier,
        title: String = "More options",
        subtitle: String? = null,
        icon: ImageVector = AppIcons.getIcon("More") ?: Icons.Rounded.MoreVert
    ) {
        // This state is remembered across recompositions and reset when the menu is dismissed.
        var expanded by remember { mutableStateOf(false) }
        Box(modifier) {
            // A text label replaces the icon when one is given
            if (subtitle != null) {
                IconActionButton({ expanded = true }, title, text = subtitle)
            } else {
                IconActionButton({ expanded = true }, title, icon = icon)
            }
            MenuItemList(expanded, { expanded = false }, items)
        }
    }

    @Composable
    fun MenuItemList(expanded: Boolean, onDismiss: () -> Unit, items: List<String>) {
        val altStyle = StyleMode.isAlternate()
        val containerColor = AlternateComponents.menuContainerColor()
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            shape = AlternateComponents.menuShape(),
            containerColor = containerColor,
            tonalElevation = 0.dp
        ) {
            for (item in items) {
                DropdownMenuItem(
                    text = {
                        Text(
                            text = item,
                            color = if (altStyle) AppTheme.current().textSecondary else AppTheme.current().textPrimary
                        )
                    },
                    onClick = onDismiss
                )
            }
        }
    }
}
