package `fun`.harshit.keelmoney.markets

import androidx.compose.ui.graphics.vector.ImageVector

/** One section tile: its key, label and icon. */
class MarketsTile(
    val key: String,
    val label: String,
    val icon: ImageVector,
)
