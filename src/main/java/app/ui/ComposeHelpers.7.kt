package app.ui

import android.content.Context
import android.view.HapticFeedbackConstants
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

object ComposeHelpers {
    var appContext: Context? = null

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun AutoRefreshPreview(
        modifier: Modifier = Modifier,
        content: @Composable () -> Unit,
    ) {
        // User input and focus are disabled, so gestures never open the tooltip; only its state
        // can show it.
        TooltipBox(
            positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
            tooltip = { PlainTooltip { Text("Auto refresh") } },
            state = rememberTooltipState(),
            modifier = modifier,
            focusable = false,
            enableUserInput = false,
            content = { content() },
        )
    }

    @Composable
    @Suppress("LongParameterList", "LongMethod")
    fun NumberBadgeCard(
        icon: ImageVector,
        label: String,
        onClick: () -> Unit,
        modifier: Modifier,
        count: Int = 0,
        iconColor: Color = AppContainer.palette().accent,
        description: String = label,
        enabled: Boolean = true,
        selected: Boolean = false,
        highlighted: Boolean = false,
    ) {
        // Highlighting overrides iconColor, and a disabled card overrides both with the disabled
        // tint.
        val activeColor = if (highlighted) AppContainer.palette().accentStrong else iconColor
        Column(
            modifier = modifier
                .pressable(
                    onClick,
                    enabled,
                    AppShapes.card(),
                    contentDescription = description,
                    pressedScale = 0.97f,
                )
                .semantics(mergeDescendants = true) {
                    contentDescription = description
                    this.selected = selected
                }
                .padding(vertical = SpacingScale.large()),
            verticalArrangement = Arrangement.spacedBy(SpacingScale.large()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val isDark = AppContainer.palette().isDark
            // Tile tone: 0 = plain surface, 1 = raised in dark mode, otherwise a tinted mix.
            val surfaceLevel = 1.coerceIn(0, 2)
            val tileColor = when (surfaceLevel) {
                0 -> AppContainer.palette().surface
                1 -> if (isDark) AppContainer.palette().surfaceRaised else AppContainer.palette().surface
                else -> {
                    if (isDark) {
                        lerp(AppContainer.palette().surfaceRaised, AppContainer.palette().text, 0.065f)
                    } else {
                        AppContainer.palette().surfaceSunken
                    }
                }
            }
            val tile = Modifier
                .size(ComponentSize.iconTile)
                .background(tileColor, AppShapes.card())
            Box(
                modifier = if (selected) {
                    tile.border(Borders.selectedWidth, AppContainer.palette().accent, AppShapes.card())
                } else {
                    tile
                },
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    icon,
                    null,
                    tint = if (enabled) activeColor else AppContainer.palette().textDisabled,
                )
                // Zero or negative counts show no badge, and anything above 99 shows as "99+".
                if (count > 0) {
                    labelText(
                        text = if (count > 99) "99+" else count.toString(),
                        modifier = Modifier.align(Alignment.TopEnd),
                    )
                }
            }
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = SpacingScale.tight),
                color = if (enabled) AppContainer.palette().textStrong else AppContainer.palette().textDisabled,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = appTypography().caption,
            )
        }
    }

    @Suppress("LongParameterList", "LongMethod")
    @Composable
    fun TopAppBar(
        title: String,
        modifier: Modifier = Modifier,
        onBack: (() -> Unit)?,
        actions: @Composable RowScope.() -> Unit = { },
    ) {
        // Inspection mode renders a separate bar and skips the layout below entirely.
        if (isInspection) {
            InspectionTopAppBar(title = title, modifier = modifier, onBack = onBack, actions = actions)
            return
        }

        Row(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = ComponentSize.topBarHeight)
                .padding(horizontal = SpacingScale.large()),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null onBack omits the back button, and the title padding below narrows to match.
            if (onBack != null) {
                Banner(onBack, "Back", icon = Icons.AutoMirrored.Filled.ArrowBack)
            }
            val titleStyle = AppContainer.palette().typography.title
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        horizontal = if (onBack != null) SpacingScale.medium() else SpacingScale.small(),
                        vertical = SpacingScale.medium()
                    )
                    .semantics { heading() },
                style = titleStyle
            )
            // Actions come after the weighted title, so they keep their own width at the end of
            // the row.
            actions()
        }
    }

    @Composable
    fun AnimatedNumberText(
        value: Float,
        modifier: Modifier = Modifier,
        style: TextStyle,
        color: Color = AppContainer.palette().text,
        format: (Float) -> String = { it.toString() },
    ) {
        // A plain array holds the previous value so that updating it does not trigger another
        // recomposition.
        val lastValue = remember { floatArrayOf(value) }
        // Changes within 5% of the previous value use the short tween.
        val isSmallChange = remember(value) {
            val previous = lastValue[0]
            lastValue[0] = value
            // The limit never drops below 5% of 1, so tiny values compare against an absolute
            // 0.05. For example, 200 to 208 differs by 8, within 10, so the short tween is used;
            // 0.2 to 0.3 differs by 0.1, above 0.05, so the long one is used. On first composition
            // previous equals value, which counts as small.
            Math.abs(value - previous) <= Math.max(1f, Math.abs(previous)) * 0.05f
        }
        val animatedValue by animateFloatAsState(
            targetValue = value,
            animationSpec = if (isSmallChange) {
                RenderParams.createSpec(120)
            } else {
                RenderParams.createSpec(320)
            },
            label = "dsNumber"
        )

        Text(
            text = format(animatedValue),
            modifier = modifier,
            color = color,
            style = style.merge(numberStyle())
        )
    }

    @Suppress("LongMethod")
    @Composable
    fun FlipCard(
        flipped: Boolean,
        front: @Composable () -> Unit,
        back: @Composable () -> Unit,
        modifier: Modifier = Modifier,
        hapticFeedback: Boolean = true,
    ) {
        // With reduced effects, or when the palette motion is not subtle, the flip becomes a
        // crossfade with no rotation and no haptic.
        if (RenderParams.shouldReduceEffects() || !AppContainer.palette().motion.subtle) {
            Crossfade(
                targetState = flipped,
                modifier = modifier,
                animationSpec = RenderParams.createSpec(200),
                label = "ds-flip-calm",
            ) { showBack ->
                if (showBack) back() else front()
            }
            return
        }

        val estimatedRotation = animateFloatAsState(
            targetValue = if (flipped) 180f else 0f,
            animationSpec = RenderParams.quaternarySpec(),
            label = "ds-flip",
        )

        val view = LocalView.current
        val density = LocalDensity.current.density

        // The back face becomes visible once the card has turned past its edge.
        val showingBack = estimatedRotation.value >= 90f

        // Starts equal to the first showingBack, so no tick fires on initial composition.
        val showingBackState = remember { mutableStateOf(showingBack) }

        // Keyed on the face rather than the angle, so the haptic fires at most once per crossing
        // of 90 degrees, in either direction.
        LaunchedEffect(showingBack) {
            if (hapticFeedback && showingBackState.value != showingBack) {
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
            showingBackState.value = showingBack
        }

        Box(
            modifier = modifier.graphicsLayer {
                rotationY = estimatedRotation.value
                // Scaling by density keeps the perspective of the turn the same across screen
                // densities. For example, at density 2.0 the distance is 24.
                cameraDistance = 12f * density
            },
        ) {
            // Only one face is composed at a time, so the hidden face keeps no composition state
            // across flips.
            if (showingBack) {
                // Counter-rotate so the back face is not mirrored.
                Box(modifier = Modifier.graphicsLayer { rotationY = 180f }) {
                    back()
                }
            } else {
                front()
            }
        }
    }
}
