package app.ui

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

object ComposeHelpers {
    /**
     * This must be assigned before the first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    @Composable
    fun StyledCard(
        modifier: Modifier = Modifier,
        title: String? = null,
        subtitle: String? = null,
        padding: Dp = Spacing.cardPadding,
        content: @Composable () -> Unit
    ) {
        val cardStyle = LocalCardStyle.current
        // Only variants 1 and 2 depend on isDark. In dark theme, variant 2 mixes 6.5% of onSurface
        // into darkSurface.
        val isDark = AppTheme.get().isDark
        // The card style is clamped to the three known variants.
        val bgcolor: Color = when (cardStyle.coerceIn(0, 2)) {
            0 -> AppTheme.get().surface
            1 -> if (isDark) AppTheme.get().darkSurface else AppTheme.get().surface
            else -> if (isDark) lerp(AppTheme.get().darkSurface, AppTheme.get().onSurface, 0.065f) else AppTheme.get().surfaceVariant
        }
        val borderColor = AppTheme.get().outline
        // Kept across recompositions so drawDividers in drawBehind can read what measure computed
        // during layout.
        val cardState = remember { CardLayoutState() }
        val itemSpacing = cardItemSpacing()
        Column(
            modifier = modifier.fillMaxWidth().padding(horizontal = padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                title?.let { showSubtitle(it, null, false) }
                val shape: Shape = if (AppTheme.get().settings.cornerStyle == "continuous") {
                    // Only the exact string "continuous" selects this shape. Any other value falls
                    // back to the default card shape.
                    SmoothCornerShape(14, AppTheme.get().shapes.cornerSize)
                } else {
                    defaultCardShape()
                }
                Layout(
                    content = content,
                    modifier = Modifier.fillMaxWidth()
                        .clip(shape)
                        .background(bgcolor)
                        .drawBehind { cardState.drawDividers(this, borderColor) }
                ) { measurables, constraints ->
                    cardState.measure(this, measurables, constraints, itemSpacing)
                }
                subtitle?.let { showTitle(it) }
            }
        )
    }

    @Composable
    fun rememberGrowAnimation(targetFraction: Float): State<Float> {
        val animationSpec = growAnimationSpec()
        // The flag starts at initialGrowState() and is set to true once, after the first
        // composition. If it starts false, the value grows from 0 to targetFraction when the
        // element first appears. If it starts true, there is no grow-in.
        val isVisible = remember { mutableStateOf(initialGrowState()) }
        LaunchedEffect(Unit) {
            isVisible.value = true
        }
        // While the flag is false the target is held at 0f. Later changes to targetFraction
        // animate from the current value, not from 0.
        return animateFloatAsState(
            targetValue = if (isVisible.value) targetFraction else 0f,
            animationSpec = animationSpec,
            label = "dsGrow"
        )
    }

    @Composable
    fun KeyValueList(
        items: List<Pair<String, String>>,
        modifier: Modifier = Modifier,
        panelWidth: Int
    ) {
        // Widths of 4 and up switch to bodyLarge, and the same flag is passed to the grid measure.
        val isLarge = panelWidth >= 4
        Layout(
            content = {
                items.forEach { item ->
                    val label = item.first
                    val value = item.second
                    // Each pair becomes one child, in list order, so measureKeyValueGrid gets
                    // exactly items.size measurables.
                    Column {
                        Text(
                            text = label,
                            color = AppTheme.get().onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = AppTheme.get().typography.labelMedium
                        )
                        Text(
                            text = value,
                            color = AppTheme.get().onSurface,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = (if (isLarge) AppTheme.get().typography.bodyLarge else AppTheme.get().typography.bodyMedium)
                                .merge(getHeadlineStyle())
                        )
                    }
                }
            },
            modifier = modifier.fillMaxWidth()
        ) { measurables, constraints ->
            measureKeyValueGrid(measurables, constraints, panelWidth, isLarge)
        }
    }

    @Composable
    fun rememberTransientState(): TransientHolder {
        // The same holder is returned for as long as this call site stays in composition.
        return remember {
            TransientHolder()
        }
    }
}
