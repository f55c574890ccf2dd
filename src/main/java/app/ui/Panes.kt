package app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration

/** The window's width and width class. */
@Composable
fun windowSize(): WindowSizeClassHolder = WindowSizeClassHolder(LocalConfiguration.current.screenWidthDp)

/**
 * List and detail: side by side from 600dp wide, else the detail in place of the list while
 * [showDetail].
 */
@Composable
fun KeelListDetail(showDetail: Boolean, list: @Composable () -> Unit, detail: @Composable () -> Unit) {
    if (windowSize().widthDp >= 600) {
        Row(Modifier.fillMaxSize()) {
            Box(Modifier.weight(0.45f).fillMaxHeight()) { list() }
            Box(Modifier.weight(0.55f).fillMaxHeight()) { detail() }
        }
    } else {
        Box(Modifier.fillMaxSize()) { if (showDetail) detail() else list() }
    }
}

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
