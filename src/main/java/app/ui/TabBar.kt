/*
 * Draws a bottom tab bar as a row of equal-width selectable columns. Each column has an icon and
 * label sharing one animated colour, an optional count badge, and a tap that gives haptic feedback
 * before reporting the tab's index. Selection lives with the caller, which passes the chosen index
 * back in as selectedIndex on the next composition. A second overload with the same name shows a
 * content slot for a nullable state's value and falls back to a placeholder.
 */
package app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The bottom tab bar: one selectable column per tab, its icon (with a badge when the count is
 * above zero) over its label. [selectedIndex] outside the tabs selects none.
 */
@Composable
fun TabRowContent(tabs: List<TabItem>, selectedIndex: Int, modifier: Modifier = Modifier, onTabSelected: (Int) -> Unit) {
    // Read once here so every tab's click handler can use the same view for haptic feedback.
    val view = LocalView.current
    Row(modifier.heightIn(min = TabDimens.minHeight), verticalAlignment = Alignment.Top) {
        // Tabs are identified only by position: index is both what onTabSelected receives and what
        // selectedIndex is compared against.
        tabs.forEachIndexed { index, tab ->
            val selected = index == selectedIndex
            // Animated per tab, so a change of selection fades the old tab toward content and the
            // new tab toward selectedContent instead of switching at once. The label below reuses
            // this colour.
            val color by animateColorAsState(
                if (selected) AppTheme.current().selectedContent else AppTheme.current().content,
                Motion.colorSpec,
                label = "ds-tab",
            )
            // weight(1f) splits the row width evenly, so four tabs each get a quarter. selectable
            // with Role.Tab exposes the selected state to accessibility.
            Column(
                Modifier
                    .weight(1f)
                    .heightIn(min = TabDimens.minHeight)
                    .selectable(selected, role = Role.Tab, onClick = {
                        ComposeHelpers.performHaptic(view)
                        onTabSelected(index)
                    })
                    .padding(horizontal = Spacing.tab, vertical = Spacing.tab),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box {
                    // The selected tab swaps to its selectedIcon. The badge is composed after it
                    // in the same Box, so it is drawn on top.
                    showLabelBadge(if (selected) tab.selectedIcon else tab.icon, tab.contentDescription, tint = color)
                    // A count of zero or less shows no badge, and counts above 99 are capped, so 100
                    // shows "99+" and 42 shows "42".
                    if (tab.badgeCount > 0) {
                        labelText(
                            if (tab.badgeCount > 99) "99+" else tab.badgeCount.toString(),
                            Modifier.align(Alignment.TopEnd).graphicsLayer {
                                // Shifts the badge 8dp right and 4dp up from the icon's top-end
                                // corner. Because the shift happens in the graphics layer, it
                                // moves the drawing without changing the Box's measured size.
                                translationX = 8.dp.toPx()
                                translationY = -4.dp.toPx()
                            },
                            AppTheme.current().badge,
                        )
                    }
                }
                // One line with an ellipsis keeps a long label from making its column taller than
                // the others.
                Text(
                    tab.label,
                    color = color,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.current().typography.label,
                )
            }
        }
    }
}

/**
 * A full-width column showing [content] for the state's value when [visible] and the value is
 * set, and [placeholder] otherwise.
 */
@Composable
fun <T> TabRowContent(state: State<T?>, visible: Boolean, content: @Composable (T) -> Unit, placeholder: @Composable () -> Unit) {
    val value = state.value
    Column(Modifier.fillMaxWidth()) {
        // Both conditions must hold: a set value with visible false, or visible true with a null
        // value, shows the placeholder.
        if (visible && value != null) content(value) else placeholder()
    }
}
