package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Kit pieces the Markets chart screens call that the kit lacked.

/**
 * The overflow button whose menu runs each entry's own action; [contentDescription] labels the
 * button. A destructive entry is drawn in the danger colour.
 */
@Composable
fun OverflowMenu(actions: List<ActionParams>, contentDescription: String, modifier: Modifier = Modifier) {
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        AppTheme.Banner({ expanded = true }, contentDescription, icon = AppIcons.getIcon("More") ?: Icons.Rounded.MoreVert)
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            shape = menuShape(),
            containerColor = menuContainerColor(),
            tonalElevation = 0.dp,
        ) {
            for (action in actions) {
                DropdownMenuItem(
                    text = {
                        Text(action.label, color = if (action.destructive) AppTheme.current().danger else AppTheme.current().textPrimary)
                    },
                    onClick = {
                        expanded = false
                        action.onClick()
                    },
                    leadingIcon = action.icon?.let { icon -> { Icon(icon, null) } },
                )
            }
        }
    }
}

/**
 * The segmented control ([ComposeHelpers.renderList]) over keyed options: each pair is a key and
 * its label, [selected] is a key and a tap gives back the key of its segment.
 */
@Composable
fun OptionList(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    ComposeHelpers.renderList(options.map { it.second }, options.indexOfFirst { it.first == selected }, { onSelect(options[it].first) }, modifier)
}
