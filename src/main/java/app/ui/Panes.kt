package app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

/** One pane of a two-pane row. */
@Composable
fun Pane(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    Box(modifier, content = content)
}

/**
 * A list and its detail: side by side from 600dp wide, [list] taking [listFraction] of the width;
 * narrower, the detail replaces the list while [showDetail].
 */
@Composable
fun ListDetailLayout(
    showDetail: Boolean,
    list: @Composable () -> Unit,
    detail: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    listFraction: Float = 0.4f,
) {
    BoxWithConstraints(modifier) {
        if (maxWidth >= 600.dp) {
            Row {
                Pane(Modifier.weight(listFraction).fillMaxHeight()) { list() }
                Pane(Modifier.weight(1f - listFraction).fillMaxHeight()) { detail() }
            }
        } else if (showDetail) {
            detail()
        } else {
            list()
        }
    }
}

/** The window's width and width class. */
@Composable
fun windowSize(): WindowSizeClassHolder = WindowSizeClassHolder(LocalConfiguration.current.screenWidthDp)

/** The content behind a sheet shrinks to 0.94 while the sheet is [expanded], unless effects are reduced. */
fun Modifier.sheetBackdrop(expanded: Boolean): Modifier = composed {
    val scale by animateFloatAsState(
        if (expanded && !RenderParams.shouldReduceEffects()) 0.94f else 1f,
        RenderParams.createParamSpec(0.9f, 305f),
        label = "ds-behind-sheet",
    )
    graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}
