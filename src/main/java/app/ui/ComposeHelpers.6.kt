package app.ui

import android.content.Context
import android.view.View
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material.Text

// This file is part 8 of 17 of the ComposeHelpers object. It holds the shared app
// context and several composable helpers for labels, titled containers, gradient
// labels, toggles and list items. Members used here but declared in other parts:
//   fun initialLetter(text: String): String
//   fun Modifier.pressScaleModifier(onClick: () -> Unit, enabled: Boolean, shape: Shape,
//       role: Role?, text: String?, scale: Float, onHold: (() -> Unit)?, label: String?): Modifier
//   fun colorForStatus(status: String): Color
//   fun getThemeColors(): TypographyScale
//   fun fadeColor(color: Color): Color
object ComposeHelpers {

    /**
     * Stays null until assigned, so readers must handle the null case.
     */
    var appContext: Context? = null

    /* -------------------- Text primitives -------------------- */

    @Composable
    fun labelText(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, selected: Boolean = false, color: Color = AppContainer.theme().accent, ) {
        // The minimum size comes before the press modifier so the whole touch target reacts, and
        // the padding comes after so it stays inside the pressed area.
        Box(
            modifier = modifier
                .heightIn(min = TouchTargets.minSize)
                .widthIn(min = TouchTargets.minSize)
                .pressScaleModifier(onClick = onClick, enabled = enabled, shape = AppShapes.pill, role = Role.Button)
                .padding(horizontal = ScreenDimens.cardPadding),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = if (enabled) color else AppContainer.theme().textSecondary,
                fontWeight = if (selected) FontWeight.Bold else null,
                style = if (selected) getThemeColors().labelStrong else getThemeColors().label
            )
        }
    }

    @Composable
    fun titledContainer(onClick: (() -> Unit)?, title: String, modifier: Modifier = Modifier, elevation: Int = 0, onHold: (() -> Unit)? = null, subtitle: String? = null, content: @Composable BoxScope.() -> Unit, ) {
        // onHold is only wired through the press modifier, so it has no effect when onClick is
        // null.
        val clickModifier = if (onClick != null) {
            modifier.pressScaleModifier(
                onClick = onClick,
                shape = AppShapes.card,
                text = subtitle ?: title,
                scale = 0.985f,
                onHold = onHold,
                label = null
            )
        } else {
            modifier
        }
        val colors = AppContainer.theme()
        // Higher levels get a slightly lifted surface, tinted towards the text colour in dark mode.
        val background = when (elevation.coerceIn(0, 2)) {
            0 -> colors.surface
            1 -> if (colors.isDark) colors.surfaceHigh else colors.surface
            else -> if (colors.isDark) lerp(colors.surfaceHigh, colors.textPrimary, 0.065f) else colors.surfaceAlt
        }
        Box(
            modifier = clickModifier
                .background(background, AppShapes.card)
                .clip(AppShapes.card)
                .semantics(mergeDescendants = true) { contentDescription = title }
                .padding(ScreenDimens.cardPadding)
        ) {
            content()
        }
    }

    @Composable
    fun gradientLabel(text: String, status: String, modifier: Modifier = Modifier, enabled: Boolean = false, ) {
        // Under reduced visual effects the plain status badge replaces this one entirely, with no
        // glow or gradient.
        if (VisualEffects.reduced()) {
            SimpleBadges.statusBadge(text, status, modifier)
            return
        }
        val statusColor = colorForStatus(status)
        val blank = status.isBlank()

        // With a blank status the glow ring is left off and the gradient and border alphas below
        // are halved, so the badge reads as muted.
        var boxModifier = modifier.size(BadgeDimens.size)
        if (!blank) {
            boxModifier = boxModifier.composed {
                // The glow radius reaches past the badge bounds by Strokes.glow and is drawn
                // first, so the background and border paint on top of it.
                Modifier.drawBehind {
                    drawCircle(
                        color = statusColor.copy(alpha = if (enabled) 0.5f else 0.25f),
                        radius = size.minDimension / 2 + Strokes.glow.toPx()
                    )
                }
            }
        }
        val brush = Brush.verticalGradient(
            listOf(
                statusColor.copy(alpha = if (!blank) 0.32f else 0.16f),
                statusColor.copy(alpha = 0.06f)
            )
        )

        Box(
            modifier = boxModifier
                .background(brush, AppShapes.badge)
                .border(Strokes.border, statusColor.copy(alpha = if (!blank) 0.6f else 0.3f), AppShapes.badge),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = initialLetter(text),
                color = fadeColor(statusColor),
                style = AppContainer.theme().typography.body
            )
        }
    }

    /* -------------------- Controls -------------------- */

    @Composable
    fun toggleSwitch(
        checked: Boolean,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
    ) {
        val view: View = LocalView.current
        val color = if (checked) AppContainer.theme().primary else AppContainer.theme().surfaceHigh
        val trackColor by animateColorAsState(color, Motion.colorSpec, label = "ds-toggle-track")
        // Track is 51dp wide with 2dp padding on each side, leaving 47dp inside; minus the 27dp
        // thumb gives the 20dp travel, so changing any of these sizes means changing this offset
        // too.
        val thumbOffset by animateDpAsState(if (checked) 20.dp else 0.dp, Motion.offsetSpec, label = "ds-toggle-thumb")

        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            // The inner height works the same way: 31dp minus 4dp of padding equals the 27dp
            // thumb, so the thumb fills the track vertically.
            Box(
                modifier = Modifier
                    .size(51.dp, 31.dp)
                    .clip(AppShapes.pill)
                    .background(trackColor)
                    .border(Strokes.border, if (checked) Color.Transparent else AppContainer.theme().outline, AppShapes.pill)
                    .padding(2.dp)
            ) {
                Box(
                    modifier = Modifier
                        .offset(x = thumbOffset)
                        .size(27.dp)
                        .shadow(2.dp, CircleShape)
                        .background(if (enabled) Color.White else Color.White.copy(alpha = 0.6f), CircleShape)
                )
            }
        }
    }

    /* -------------------- Layout helpers -------------------- */

    @Composable
    fun listItem(text: String, modifier: Modifier = Modifier, secondary: String? = null, enabled: Boolean = false, trailing: (@Composable () -> Unit)? = null, icon: ImageVector? = null, ) {
        val colors = AppContainer.theme()

        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(bottom = ScreenDimens.itemSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = text,
                    modifier = Modifier.semantics { heading() },
                    color = colors.textPrimary,
                    style = colors.typography.body
                )
                if (secondary != null) {
                    Text(
                        text = secondary,
                        color = colors.textSecondary,
                        style = colors.typography.caption
                    )
                }
            }
            if (trailing != null) {
                Box(
                    modifier = Modifier.padding(start = ScreenDimens.itemSpacing)
                ) {
                    trailing()
                }
            }
        }
    }
}
