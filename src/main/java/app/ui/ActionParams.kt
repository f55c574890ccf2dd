package app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** One menu action; a destructive one is drawn in the danger colour. */
data class ActionParams(
    val label: String,
    val onClick: () -> Unit,
    val destructive: Boolean = false,
    val secondary: String? = null,
    val icon: ImageVector? = null,
)
