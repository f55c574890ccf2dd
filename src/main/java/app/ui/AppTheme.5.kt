package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * Round clickable that shows an icon, a text or custom content, in that order of preference.
 * The tint is [color] while enabled and a faded theme colour otherwise; [checked] adds a tinted circular backdrop.
 */
@Composable
fun Banner(
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    color: Color = appTheme().contentColor,
    checked: Boolean = false,
    text: String? = null,
    content: (@Composable () -> Unit)? = null,
    icon: ImageVector? = null,
) {
    // When disabled, the caller's colour is ignored in favour of the theme's disabled colour at
    // 70% alpha.
    val tint = if (enabled) color else appTheme().disabledColor.copy(alpha = 0.7f)
    val highlight = if (checked) {
        Modifier.background(appTheme().highlightColor.copy(alpha = 0.22f), CircleShape)
    } else {
        Modifier
    }
    val clickable = pressScaleModifier(
        modifier.size(Dimens.buttonSize).then(highlight),
        onClick,
        enabled,
        CircleShape,
    )
    // Semantics sit on the outer box, so screen readers hear the label whichever child is shown.
    Box(
        modifier = clickable.semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        // The outer box carries the description; the children's own semantics are hidden.
        Box(modifier = Modifier.clearAndSetSemantics { }) {
            // The icon takes precedence over text and content, so only one of the three is ever
            // shown when several are passed.
            if (icon != null) {
                showLabelBadge(icon, null, color = tint)
            } else if (text != null) {
                Text(
                    text = text,
                    color = tint,
                    style = appTheme().typography.label,
                )
            } else {
                // With icon, text and content all null, the button still draws, accepts clicks and
                // announces its label, but shows nothing inside.
                content?.invoke()
            }
        }
    }
}

/**
 * Blends this colour 35% toward the theme's content colour.
 */
fun Color.disabledToSurface(): Color =
    lerp(this, appTheme().contentColor, 0.35f)
