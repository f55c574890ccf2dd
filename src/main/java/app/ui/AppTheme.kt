package app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Screen scaffold: [trailingHeader] fills the screen below a header bar, with a large title
 * under the bar that collapses while the body scrolls. With a large font scale only the
 * bar title is shown.
 */
@Composable
fun DrawProgressSection(
    text: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    contentBelow: @Composable RowScope.() -> Unit = {},
    content: (@Composable () -> Unit)? = null,
    applySystemBarsInsets: Boolean = false,
    trailingHeader: @Composable (PaddingValues) -> Unit,
) {
    val density = LocalDensity.current
    val isLargeFontScale = LocalConfiguration.current.fontScale >= 1.5f
    // Scroll distance over which the large title collapses into the bar title
    val collapseRangePx = with(density) { 56.dp.toPx() }
    val headerOffset = remember { mutableFloatStateOf(0f) }
    val labelRowHeight = remember { mutableFloatStateOf(0f) }
    // Remembered so nestedScroll keeps one connection and the header state it writes to survives
    // recomposition.
    val scrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Only scroll the body actually consumed moves the header, so overscroll at either
                // end does not shift it. The offset is capped at 0, so it tracks the distance
                // scrolled down from the top. Returning Offset.Zero leaves all remaining scroll to
                // parent connections.
                headerOffset.floatValue = (headerOffset.floatValue + consumed.y).coerceAtMost(0f)
                return Offset.Zero
            }
        }
    }
    val insetTop = if (applySystemBarsInsets) {
        with(LocalDensity.current) { WindowInsets.statusBars.getTop(this).toDp() }
    } else 0.dp
    val barHeight = HeaderDefaults.BarHeight
    val horizontalPadding = HeaderDefaults.horizontalPadding()
    val surfaceLevel = LocalSurfaceLevel.current
    val isDark = AppContainer.tokens().isDark
    // Deeper surface levels use a different background in dark themes
    val backgroundColor = when (surfaceLevel.coerceIn(0, 2)) {
        0 -> AppContainer.tokens().background
        1 -> if (!isDark) AppContainer.tokens().background else AppContainer.tokens().surface
        else -> if (isDark) AppContainer.tokens().surfaceRaised else AppContainer.tokens().surface
    }
    val headerTop = insetTop + barHeight
    // The measured height is 0 until the first onSizeChanged, so the first frame pads content by
    // the bar alone. It is excluded at large font scale because no large title is drawn.
    val contentTop = headerTop + if (isLargeFontScale) 0.dp else with(density) { labelRowHeight.floatValue.toDp() }

    Box(modifier.fillMaxSize().background(backgroundColor)) {
        Box(Modifier.fillMaxSize().nestedScroll(scrollConnection)) {
            // The body fills the whole screen behind the header, and the padding tells it where
            // the visible area starts.
            trailingHeader(PaddingValues(top = contentTop))
        }

        // Large title below the bar; fades and slides away as the body scrolls
        if (!isLargeFontScale) {
            // Declared after the body so it draws on top of it.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = headerTop)
                    .onSizeChanged { labelRowHeight.floatValue = it.height.toFloat() }
                    .graphicsLayer {
                        // Clamped so the large title slides up no further than its own measured
                        // height, however far the body scrolls.
                        translationY = headerOffset.floatValue.coerceAtLeast(-labelRowHeight.floatValue)
                        // Fades out over the collapse range. At density 2, 56.dp is 112px, so an
                        // offset of -56px gives alpha 0.5 and -112px or beyond gives 0.
                        alpha = 1f - (-headerOffset.floatValue / collapseRangePx).coerceIn(0f, 1f)
                    }
                    .padding(horizontal = horizontalPadding)
                    .padding(bottom = Spacing.small)
            ) {
                Text(
                    text,
                    Modifier.semantics(mergeDescendants = false) { heading() },
                    color = AppContainer.tokens().textPrimary,
                    style = getThemeColors().largeTitle,
                )
            }
        }

        val dividerColor = AppContainer.tokens().divider
        // Declared last so the bar draws above both the body and the large title.
        Box(
            Modifier
                .fillMaxWidth()
                .drawBehind {
                    // The bar background and divider fade in as the large title fades out. At
                    // large font scale they are always fully opaque.
                    val collapsed = if (isLargeFontScale) 1f
                    else (-headerOffset.floatValue / collapseRangePx).coerceIn(0f, 1f)
                    drawRect(backgroundColor.copy(alpha = collapsed))
                    drawLine(
                        dividerColor.copy(alpha = collapsed),
                        Offset(0f, size.height),
                        Offset(size.width, size.height),
                    )
                }
                .padding(top = insetTop)
                .heightIn(min = barHeight)
        ) {
            if (onBack != null) {
                backButtonRow(onBack, subtitle, Modifier.align(Alignment.CenterStart))
            }

            // Bar title; only announced to accessibility when the large title is hidden
            Text(
                text,
                Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 96.dp)
                    .graphicsLayer {
                        // Mirrors the large title's fade, so the two alphas always sum to 1 when
                        // the large title is shown.
                        alpha = if (isLargeFontScale) 1f
                        else (-headerOffset.floatValue / collapseRangePx).coerceIn(0f, 1f)
                    }
                    .then(
                        if (isLargeFontScale) Modifier.semantics(mergeDescendants = false) { heading() }
                        else Modifier.clearAndSetSemantics {}
                    ),
                color = AppContainer.tokens().textPrimary,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = getThemeColors().title,
            )

            Row(
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = Spacing.medium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                contentBelow()
            }
        }
    }
}

/**
 * Returns a phase animating 0→1 linearly and restarting every [durationMs], scaled by the
 * motion speed setting. When reduced effects are enabled returns a fixed 0f.
 */
@Composable
fun rememberProgressAnimation(durationMs: Int): State<Float> {
    if (ReducedEffects.isEnabled()) {
        // Remembered so the same constant state object is returned on every recomposition.
        return remember { mutableFloatStateOf(0f) }
    }
    var effectiveDuration = durationMs
    val speed = AppContainer.tokens().motion.speed
    if (speed != 1.0f) {
        // Speed is clamped to 0.5..2. For example, 1000ms at speed 2 gives 500ms, and at speed
        // 0.25 it gives 2000ms.
        effectiveDuration = (durationMs / speed.coerceIn(0.5f, 2.0f)).toInt()
        // Guards against a zero duration, e.g. durationMs 1 at speed 2 gives 0.
        if (effectiveDuration < 1) {
            effectiveDuration = 1
        }
    }
    return rememberInfiniteTransition(label = "ds-phase").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(durationMillis = effectiveDuration, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "ds-p",
    )
}

/** Icon centred on a clipped square filled with [zOrder]. */
@Composable
fun ProgressBackground(
    background: ImageVector,
    modifier: Modifier = Modifier,
    zOrder: Color,
) {
    Box(
        modifier
            .size(HeaderDefaults.IconSize)
            .clip(ThemeShape(14, AppContainer.tokens().shapes.small))
            .background(zOrder),
        contentAlignment = Alignment.Center,
    ) {
        showLabelBadge(
            background,
            null,
            strokeWidth = e0.C_2.d,
            fraction = Spacing.large - Spacing.medium,
        )
    }
}

/** Clamps [value] to 0..1; NaN becomes 0. */
fun clampProgress(value: Float): Float =
    if (!value.isNaN()) value.coerceIn(0f, 1f) else 0f
