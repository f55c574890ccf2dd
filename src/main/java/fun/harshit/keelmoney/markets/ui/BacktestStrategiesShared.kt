package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import app.ui.AppShapes
import app.ui.AppTheme
import app.ui.AppTheme.pressable
import app.ui.HairlineThickness
import androidx.compose.foundation.background
import androidx.compose.ui.draw.clip
import app.ui.Spacing
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

// Shared helpers of the Markets screens: the content card and the effect
// that runs only while the screen is started. Written for the backtest and strategies screens.

/**
 * A content card: [content] in a column on the card surface, full width. [onClick] makes the
 * whole card tappable; [highlight]/[highlighted] and [accent] draw an accent border, else
 * [outlined] a hairline one; [padded] false drops the inner padding; [scrollable] scrolls the
 * content. [freeze] false, the only value passed, changes nothing.
 */
@Composable
internal fun Panel(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    highlight: Boolean = false,
    highlighted: Boolean = highlight,
    accent: Boolean = false,
    outlined: Boolean = true,
    padded: Boolean = true,
    scrollable: Boolean = false,
    freeze: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val theme = AppTheme.current()
    val shape = AppShapes.card()
    val border = when {
        highlighted || accent -> Modifier.border(1.dp, theme.accent, shape)
        outlined -> Modifier.border(HairlineThickness, theme.outlineVariant, shape)
        else -> Modifier
    }
    Column(
        modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.pressable(onClick = onClick, shape = shape, pressedScale = 0.985f) else Modifier)
            .clip(shape).background(theme.surface, shape).then(border)
            .then(if (padded) Modifier.padding(horizontal = Spacing.large, vertical = Spacing.medium) else Modifier)
            .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
    ) { content() }
}

/** [k] of [o] as text (see [JsonObject.str]), or null when [o] is null. */
internal fun str(o: JsonObject?, k: String): String? = o?.str(k)
