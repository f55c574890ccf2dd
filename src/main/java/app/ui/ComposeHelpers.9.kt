package app.ui

import android.content.Context
import android.view.HapticFeedbackConstants
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

var appContext: Context? = null

/**
 * Section header row with a [kind]-specific icon and tint in front of [text], and an optional
 * clickable trailing label shown when both [trailingText] and [onTrailingClick] are given.
 */
@Composable
fun drawVariantLabel(
    text: String,
    modifier: Modifier = Modifier,
    kind: LabelKind,
    trailingText: String? = null,
    onTrailingClick: (() -> Unit)? = null,
) {
    val (icon, tint) = when (kind) {
        LabelKind.HEAD -> (if (isPhosphorTheme()) {
            ColorPresets.Muted.icon()
        } else {
            ThemeDefaults.headIcon()
        }) to AppContainer.colors().primary
        LabelKind.INFO -> (if (isPhosphorTheme()) {
            ColorPresets.Surface.icon()
        } else {
            ThemeDefaults.infoIcon()
        }) to AppContainer.colors().secondary
        LabelKind.ACTION -> (if (isPhosphorTheme()) {
            ColorPresets.Accent.icon()
        } else {
            ThemeDefaults.actionIcon()
        }) to AppContainer.colors().tertiary
        // SEG reuses the action icon and differs from ACTION only in its error tint.
        LabelKind.SEG -> (if (isPhosphorTheme()) {
            ColorPresets.Accent.icon()
        } else {
            ThemeDefaults.actionIcon()
        }) to AppContainer.colors().error
    }

    val isDark = AppContainer.colors().isDark
    // Surface level clamped to 0..2; picks how strongly the background stands out
    val elevation = 1.coerceIn(0, 2)
    val background = when (elevation) {
        0 -> AppContainer.colors().surface
        1 -> if (isDark) AppContainer.colors().surfaceRaised else AppContainer.colors().surface
        else -> if (isDark) {
            // In dark mode the raised surface is blended 6.5% of the way toward onSurface, which
            // gives a slightly lighter fill than surfaceRaised alone.
            lerp(AppContainer.colors().surfaceRaised, AppContainer.colors().onSurface, 0.065f)
        } else {
            AppContainer.colors().background
        }
    }
    // Border and clip come before background, so the fill stays inside the card shape. Both
    // paddings come after it, so they inset the content inside the filled card, not around it.
    Row(
        modifier = modifier
            .widthIn(max = 480.dp)
            .themedBorder(AppShapes.card())
            .clip(AppShapes.card())
            .background(background)
            .padding(horizontal = Spacing.LG)
            .padding(
                horizontal = ItemDrawable.horizontalPadding(),
                vertical = ItemDrawable.verticalPadding(),
            )
            .semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(ItemDrawable.itemSpacing()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        showLabelBadge(icon, null, color = tint)
        // The weight takes the remaining width, which pushes the trailing label to the end of the
        // row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = AppContainer.colors().onSurface,
            style = getThemeColors().label,
        )
        // The trailing label is shown only when both the text and the handler are given. Either
        // one alone shows nothing.
        if (trailingText != null && onTrailingClick != null) {
            labelText(trailingText, onTrailingClick, bold = true)
        }
    }
}

/**
 * Crossfades between [placeholder] and [content] depending on whether [value] is null.
 *
 * The last non-null value is kept so [content] can still be drawn while it fades out.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun <T> swapContent(
    value: T?,
    modifier: Modifier,
    placeholder: @Composable () -> Unit,
    content: @Composable (T) -> Unit,
) {
    val lastValue = remember { mutableStateOf(value) }
    // This is written during composition and only for non-null values, so the fading-out content
    // branch still has the last real value once value becomes null.
    if (value != null) {
        lastValue.value = value
    }
    // The target is only null versus non-null. A change between two non-null values redraws the
    // content without a fade.
    Crossfade(
        targetState = value != null,
        modifier = modifier,
        animationSpec = tween(200),
        label = "loadSwap4c",
    ) { visible ->
        if (visible) content(lastValue.value as T) else placeholder()
    }
}

/**
 * Button that shrinks slightly while pressed. [variant] picks the colors; the outline variant
 * uses an outlined button, all others a filled one.
 */
@Composable
fun actionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.Primary,
    trailingText: String? = null,
    enabled: Boolean = true,
    description: String? = null,
    icon: ImageVector? = null,
) {
    // The alternate style returns early. The press scaling and haptics below never apply to it.
    if (ButtonStyle.useAlternate()) {
        NavigatorModule(text, onClick, modifier, variant, trailingText, enabled, null, icon)
        return
    }

    // The button and the scale animation share one interaction source, so the press state comes
    // from touches on the button itself.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The shrink is to 97% and only while the button is enabled, so a disabled button never reacts
    // to a press.
    val scale by animateFloatAsState(
        targetValue = if (pressed && enabled) 0.97f else 1f,
        animationSpec = spring(),
        label = "dsBtn",
    )
    val view = LocalView.current
    // Padding comes before graphicsLayer, so the scale applies to the button inside the padding.
    // Scaling does not change the layout size, so neighbouring items stay in place.
    val scaledModifier = modifier
        .padding(horizontal = Spacing.LG)
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
    val disabledContainer = AppContainer.colors().disabledContainer
    val disabledContent = AppContainer.colors().disabledContent

    // Primary buttons also give haptic feedback on click
    val clickAction = if (variant == ButtonVariant.Primary) {
        // This is keyed on onClick and view, so the wrapper lambda stays the same across
        // recompositions and is rebuilt only when either key changes.
        remember(onClick, view) {
            {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                onClick()
            }
        }
    } else {
        onClick
    }

    val buttonContent: @Composable RowScope.() -> Unit = {
        if (icon != null) {
            // The icon has no description of its own because the button text labels it.
            Icon(icon, contentDescription = null)
        }
        Text(text)
        if (trailingText != null) {
            Text(trailingText)
        }
    }

    when (variant) {
        ButtonVariant.Outline -> {
            OutlinedButton(
                onClick = clickAction,
                modifier = scaledModifier,
                enabled = enabled,
                shape = AppShapes.card(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AppContainer.colors().primary,
                    disabledContentColor = disabledContent,
                ),
                contentPadding = PaddingValues(
                    horizontal = ItemDrawable.horizontalPadding(),
                    vertical = ItemDrawable.verticalPadding(),
                ),
                interactionSource = interactionSource,
                content = buttonContent,
            )
        }

        else -> {
            // Any variant other than Primary and Secondary gets the error-tinted colors.
            val colors = when (variant) {
                ButtonVariant.Primary -> ButtonDefaults.buttonColors(
                    containerColor = AppContainer.colors().primary,
                    contentColor = AppContainer.colors().background,
                    disabledContainerColor = disabledContainer,
                    disabledContentColor = disabledContent,
                )

                ButtonVariant.Secondary -> ButtonDefaults.buttonColors(
                    containerColor = AppContainer.colors().primary.copy(alpha = 0.22f),
                    contentColor = AppContainer.colors().onSurface,
                    disabledContainerColor = disabledContainer,
                    disabledContentColor = disabledContent,
                )

                else -> ButtonDefaults.buttonColors(
                    containerColor = AppContainer.colors().error.copy(alpha = 0.2f),
                    contentColor = fadeColor(AppContainer.colors().error),
                    disabledContainerColor = disabledContainer,
                    disabledContentColor = disabledContent,
                )
            }
            // Filled buttons use the wide horizontal padding, while the outlined button uses the
            // standard one.
            Button(
                onClick = clickAction,
                modifier = scaledModifier,
                enabled = enabled,
                shape = AppShapes.card(),
                colors = colors,
                contentPadding = PaddingValues(
                    horizontal = ItemDrawable.wideHorizontalPadding(),
                    vertical = ItemDrawable.verticalPadding(),
                ),
                interactionSource = interactionSource,
                content = buttonContent,
            )
        }
    }
}
