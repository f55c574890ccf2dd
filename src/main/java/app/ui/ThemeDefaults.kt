package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.ui.graphics.vector.ImageVector

object ThemeDefaults {
    // Built once, on first use, so every reader shares this one value.
    val defaults: ThemeState by lazy { ThemeState.Dark }

    /** Icons of the label kinds: a heading, a good outcome, and something to act on. */
    fun headIcon(): ImageVector = AppIcons.getIcon("Info") ?: Icons.Outlined.Info

    fun infoIcon(): ImageVector = AppIcons.getIcon("Check") ?: Icons.Outlined.CheckCircle

    fun actionIcon(): ImageVector = AppIcons.getIcon("Warning") ?: Icons.Outlined.Warning
}
