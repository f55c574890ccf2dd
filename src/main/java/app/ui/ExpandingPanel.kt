package app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.util.lerp
import kotlin.math.roundToInt

/**
 * Panel body: a backdrop that dismisses the panel, an animated panel box with an optional header,
 * a scrolling body, and a close button at its bottom end. As [animation] runs from 0 to 1 the
 * panel grows from [layoutState], the bounds it opens from, to the whole box, and the backdrop
 * darkens to [fraction]; [offsetState] moves it down while it is dragged.
 */
@Composable
fun BoxWithConstraintsScope.TitledPanel(
    fraction: Float,
    animation: Animatable<Float, AnimationVector1D>,
    layoutState: Rect,
    openState: MutableState<Boolean>,
    offsetState: MutableFloatState,
    title: String?,
    actions: (@Composable RowScope.() -> Unit)?,
    content: @Composable ColumnScope.() -> Unit,
) {
    val width = constraints.maxWidth
    val height = constraints.maxHeight
    val density = LocalDensity.current
    val cornerPx = with(density) { AppTheme.current().sizes.corner.toPx() }
    val edgePx = with(density) { PanelDimens.edge.toPx() }
    val theme = AppTheme.current()

    // Backdrop that dismisses the panel when clicked.
    Box(
        Modifier
            .fillMaxSize()
            .drawBehind { drawRect(Color.Black.copy(alpha = fraction * animation.value)) }
            .clickable(remember { MutableInteractionSource() }, null) { openState.value = false },
    )
    Box(
        Modifier
            .layout { measurable, _ ->
                val t = animation.value
                val p = measurable.measure(
                    Constraints.fixed(
                        lerp(layoutState.width, width.toFloat(), t).roundToInt().coerceAtLeast(0),
                        lerp(layoutState.height, height.toFloat(), t).roundToInt().coerceAtLeast(0),
                    ),
                )
                layout(width, height) {
                    p.place(lerp(layoutState.left, 0f, t).roundToInt(), lerp(layoutState.top, 0f, t).roundToInt())
                }
            }
            .graphicsLayer {
                translationY = offsetState.floatValue
                shape = RoundedCornerShape(cornerPx)
                clip = true
            }
            .drawBehind {
                drawRect(theme.surface)
                drawRect(theme.outline, style = Stroke(edgePx))
            },
    ) {
        // The content is laid out at the full size and revealed by the growing clip, so it does
        // not reflow while the panel opens.
        Column(
            Modifier
                .layout { measurable, _ ->
                    val p = measurable.measure(Constraints.fixed(width, height))
                    layout(width, height) { p.place(0, 0) }
                }
                .graphicsLayer { alpha = animation.value }
                .windowInsetsPadding(WindowInsets.systemBars),
        ) {
            // With actions but no title, an empty text still takes the leading slot, so the
            // actions stay after it.
            if (title != null || actions != null) {
                Row(Modifier.fillMaxWidth().padding(horizontal = Spacing.horizontal), verticalAlignment = Alignment.CenterVertically) {
                    Text(title ?: "", Modifier.weight(1f), style = theme.typography.title)
                    actions?.invoke(this)
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Bottom padding leaves room for the close button.
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(start = Spacing.horizontal, top = Spacing.top, end = Spacing.horizontal, bottom = Spacing.bottom + ButtonDimens.height),
                ) {
                    content()
                }
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(Spacing.horizontal)
                        .background(theme.container, PanelShapes.button()),
                ) {
                    actionButton("Close", { openState.value = false }, variant = ButtonVariant.Tonal, icon = Icons.Filled.Close)
                }
            }
        }
    }
}
