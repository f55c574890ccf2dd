package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.ui.text.TextStyle
import app.ui.ComposeHelpers

/**
 * tabular is a getter, so the style is built on every read.
 */
public object Kit {
    // text style for tabular (fixed-width) digits
    val tabular: TextStyle
        get() = ComposeHelpers.tabularStyle()
}
