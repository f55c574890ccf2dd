package app.ui

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.SurfaceTones

// Composable helpers: segmented list, bottom sheet, month picker header,
// shimmer placeholders and sliding content.
object ComposeHelpers {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    @Composable
    fun renderList(
        rowContent: List<*>,
        rowKey: Int,
        onSelect: (Int) -> Unit,
        contentModifier: Modifier = Modifier
    ) {
        val view = LocalView.current
        // An empty list still renders one segment, which shows an empty label because getOrNull
        // falls back to "". This keeps the Row from having no weighted children.
        val count = rowContent.size.coerceAtLeast(1)
        val theme = LocalThemeColors.current
        val accent = theme.accent
        // In dark mode the row background depends on the resolved surface tone.
        val rowColor = if (theme.isDark) {
            val isDark = theme.isDark
            // Only the result 0, 1 or anything else matters here. Any other value takes the
            // blended branch.
            when (SurfaceTones.levelIndex(2, 0, 2)) {
                0 -> theme.primary
                1 -> if (isDark) theme.accent else theme.primary
                else -> if (isDark) lerp(theme.accent, theme.onSurface, 0.065f) else theme.surface
            }
        } else {
            theme.primary
        }

        Box(modifier = contentModifier.fillMaxWidth().heightIn(min = 40.dp)) {
            renderListContent(count, rowKey, accent, rowColor, rowContent, view, onSelect)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun renderHeader(
        onDismiss: () -> Unit,
        modifier: Modifier = Modifier,
        content: @Composable () -> Unit
    ) {
        // With the design system enabled, rendering is delegated entirely and none of the sheet
        // below is created.
        if (DesignSystem.enabled()) {
            FieldFactory.header(onDismiss, modifier, content)
            return
        }

        // The sheet opens fully expanded, with no half-height stop.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val theme = LocalThemeColors.current
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            modifier = modifier,
            sheetState = sheetState,
            shape = theme.shapes.sheet,
            containerColor = theme.primary,
            contentColor = theme.onSurface,
            tonalElevation = 0.dp,
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            content()
        }
    }

    @Composable
    fun renderMonthPicker(
        modifier: Modifier = Modifier,
        onClear: (() -> Unit)? = null,
        onDone: (() -> Unit)?,
        clearLabel: String = "Cancel",
        doneLabel: String = "Done",
        showClear: Boolean = true
    ) {
        Box(
            modifier = modifier.fillMaxWidth().heightIn(min = 44.dp).padding(horizontal = Spacing.itemGap())
        ) {
            // The clear label needs both showClear and a non-null callback.
            if (showClear && onClear != null) {
                labelText(clearLabel, onClear, Modifier.align(Alignment.CenterStart), true, false)
            }
            Text(
                text = "Choose a month",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 88.dp)
                    .semantics { heading() },
                color = LocalThemeColors.current.onSurface,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = getThemeColors().title
            )
            if (onDone != null) {
                labelText(doneLabel, onDone, Modifier.align(Alignment.CenterEnd), true, true)
            }
        }
    }

    @Composable
    fun renderShimmerBarList(
        fractions: List<Float>? = null,
        modifier: Modifier = Modifier,
        barHeightDp: Dp = 16.dp,
        barCount: Int = 3
    ) {
        // With the design system enabled, the bars are delegated entirely.
        if (DesignSystem.enabled()) {
            FieldFactory.shimmerBars(fractions, modifier, barHeightDp, barCount)
            return
        }

        // Under reduced motion no transition is created, and the bars do not animate.
        val shimmer = if (!Motion.reduced()) {
            rememberInfiniteTransition(label = "dsShimmer").animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(1280, easing = LinearEasing), RepeatMode.Restart),
                label = "t"
            )
        } else {
            null
        }
        Column(
            modifier = modifier.fillMaxWidth().clearAndSetSemantics { },
            verticalArrangement = Arrangement.spacedBy(Spacing.itemGap())
        ) {
            for (i in 0 until barCount) {
                // The last of several bars is shorter unless a fraction is given.
                val fraction = fractions?.getOrNull(i)
                    ?: if (i == barCount - 1 && barCount > 1) 0.6f else 1f
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth(fraction)
                        .height(barHeightDp)
                        .clip(AppShapes.rounded())
                        .drawBehind {
                            // Each bar is offset by 0.15 of the cycle and wraps with % 1. For
                            // example, value 0.9 on bar 1 gives 1.05 % 1 = 0.05. With reduced
                            // motion the value is 0, so each bar keeps a fixed phase of i * 0.15.
                            val phase = ((shimmer?.value ?: 0f) + i * 0.15f) % 1f
                            // Alpha stays within 0.15..0.25. Reading the animated value inside
                            // drawBehind redraws only, without recomposing.
                            drawRect(Color.Gray.copy(alpha = 0.15f + 0.1f * phase))
                        }
                )
            }
        }
    }

    @Composable
    fun renderSkeletonRow(
        modifier: Modifier,
        rowCount: Int,
        showDivider: Boolean = true,
        showDetail: Boolean = true
    ) {
        val pulse = if (!Motion.reduced()) {
            rememberInfiniteTransition(label = "ds-skel").animateFloat(
                initialValue = 1f,
                targetValue = 0.6f,
                animationSpec = infiniteRepeatable(tween(1200, easing = Motion.easing), RepeatMode.Reverse),
                label = "a"
            )
        } else {
            null
        }
        val barColor = LocalThemeColors.current.accent
        Column(
            modifier = modifier
                .fillMaxWidth()
                .clearAndSetSemantics { }
                .graphicsLayer { alpha = pulse?.value ?: 1f }
        ) {
            for (i in 0 until rowCount) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Sizes.rowMinHeight)
                        .padding(horizontal = Spacing.screenPadding(), vertical = Spacing.itemGap()),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (showDivider) {
                        Spacer(Modifier.size(Sizes.leadingSize).background(barColor, CircleShape))
                    }
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = if (showDivider) Spacing.barHeight() else 0.dp),
                        verticalArrangement = Arrangement.spacedBy(Spacing.itemGap())
                    ) {
                        Spacer(
                            Modifier
                                .fillMaxWidth(0.6f)
                                .height(Spacing.titleExtra() + Spacing.barHeight())
                                .background(barColor, AppShapes.rounded())
                        )
                        Spacer(
                            Modifier
                                .fillMaxWidth(if (i % 2 == 0) 0.9f else 0.75f)
                                .height(Spacing.barHeight())
                                .background(barColor, AppShapes.rounded())
                        )
                    }
                }
            }
        }
    }

    @Composable
    fun renderSlidingItem(
        targetIndex: Int,
        modifier: Modifier = Modifier,
        content: @Composable (Int) -> Unit
    ) {
        AnimatedContent(
            targetState = targetIndex,
            modifier = modifier,
            transitionSpec = { slideInHorizontally { it } togetherWith slideOutHorizontally { -it } },
            label = "dsSlide"
        ) { target ->
            content(target)
        }
    }

    @Composable
    private fun renderListContent(
        dataSize: Int,
        idx: Int,
        accent: Color,
        extra: Color,
        data: List<*>,
        view: View,
        onSelect: (Int) -> Unit
    ) {
        // The pill-shaped track color fills the whole row. The selected segment draws its accent
        // pill on top of it.
        Row(modifier = Modifier.fillMaxSize().background(extra, CircleShape)) {
            // Every index below count gets an equal-weight slot. When rowKey is outside 0 until
            // count, no segment is highlighted.
            for (i in 0 until dataSize) {
                renderLoopBody(
                    item = data.getOrNull(i) ?: "",
                    selected = i == idx,
                    accent = accent,
                    mod = Modifier.weight(1f)
                ) {
                    // The haptic tick fires before onSelect, so it still plays if the callback
                    // triggers recomposition or navigation.
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                    onSelect(i)
                }
            }
        }
    }

    @Composable
    private fun renderLoopBody(
        item: Any,
        selected: Boolean,
        accent: Color,
        mod: Modifier,
        onClick: () -> Unit
    ) {
        Box(
            modifier = mod
                .fillMaxHeight()
                .padding(horizontal = 6.dp)
                .background(
                    color = if (selected) accent else Color.Transparent,
                    shape = CircleShape
                )
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = item.toString(),
                maxLines = 1
            )
        }
    }

}
