/*
 * Supplies the Markets tiles' glyphs as read-only properties over the material rounded icon set.
 * It also supplies a page container that fills the space it is given, paints the current theme's
 * background and then insets its content from the top by the kit's small spacing.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.material.icons.rounded.CurrencyBitcoin
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Timeline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// Kit names the Markets section (markets/MarketsSection.kt and its pieces) reads and the kit
// lacked.

/** The glyphs of the Markets tiles, from the material icon set. */
object MarketIcons {
    /**
     * Each glyph is a getter with no backing field, so the object stores nothing and every read
     * asks the icon set again.
     */
    val charts: ImageVector get() = Icons.Rounded.CandlestickChart
    val portfolio: ImageVector get() = Icons.Rounded.AccountBalanceWallet
    val crypto: ImageVector get() = Icons.Rounded.CurrencyBitcoin
    val backtest: ImageVector get() = Icons.Rounded.History
    val strategies: ImageVector get() = Icons.Rounded.Lightbulb
    val plot: ImageVector get() = Icons.Rounded.Timeline
    val calendar: ImageVector get() = Icons.Rounded.CalendarMonth
    val tools: ImageVector get() = Icons.Rounded.Build
    val settings: ImageVector get() = Icons.Rounded.Settings
}

/** A page body on the theme's background, below a small top gap. */
@Composable
fun PageSurface(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Order matters here: the caller's modifier comes first, then fillMaxSize and background, and
    // the top padding comes last. That way the background also covers the gap and only the content
    // starts below it. Putting padding before background would leave the gap unpainted.
    Column(
        modifier.fillMaxSize().background(AppTheme.current().background).padding(top = Spacing.small),
        content = content,
    )
}
