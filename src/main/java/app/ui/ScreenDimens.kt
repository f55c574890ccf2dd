/*
 * Fixed dp sizes and paddings, plus resolveSpacing, which picks the theme's padding token for the
 * current screen width class.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object ScreenDimens {
    val SmallSize: Dp = 28.dp
    val MediumSize: Dp = 52.dp
    val LargeSize: Dp = 58.dp
    val SmallPadding: Dp = 36.dp
    val MediumPadding: Dp = 44.dp
    /**
     * An alias of MediumSize, 52dp.
     */
    val DefaultSize: Dp = MediumSize
    val cardPadding: Dp = 16.dp
    val itemSpacing: Dp = 12.dp

    /** The screen padding for the window's width class. */
    @Composable
    fun resolveSpacing(): Dp {
        val tokens = AppTheme.current().sizes
        // The width class comes from the configuration's screenWidthDp, so it is read again on
        // recomposition after a configuration change.
        return when (WindowSizeClassHolder(LocalConfiguration.current.screenWidthDp).sizeClass) {
            WindowSizeClass.Compact -> tokens.compactSize
            WindowSizeClass.Medium -> tokens.mediumSize
            WindowSizeClass.Expanded -> tokens.expandedSize
        }
    }
}
