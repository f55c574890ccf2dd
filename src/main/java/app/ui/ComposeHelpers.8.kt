package app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.max
import kotlin.math.min

/**
 * Whole row is the click target, clipped to the rounded shape, with a minimum touch size whether
 * or not a label is shown.
 */
@Composable
fun backButtonRow(
    onBack: () -> Unit,
    label: String?,
    modifier: Modifier
) {
    // clip comes before clickable so the press indication stays inside the rounded shape.
    Row(
        modifier = modifier
            .heightIn(min = RowDimens.touchTarget)
            .widthIn(min = Sizes.minTouchWidth)
            .clip(AppShapes.rounded)
            .clickable(
                onClickLabel = "Back",
                role = Role.Button,
                onClick = onBack
            )
            .padding(horizontal = Spacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is described as "Back" only when there is no label, so a screen reader does not
        // announce both.
        AppIcon(
            if (isPhosphorTheme()) PhosphorIcons.regular.back else DefaultIcons.back,
            if (label == null) "Back" else null,
            tint = AppContainer.colors().accent
        )
        if (label != null) {
            // Long labels fall back to "Back"; the full label stays available to accessibility.
            Text(
                text = if (label.length <= 12) label else "Back",
                modifier = Modifier
                    .padding(start = Spacing.extraSmall)
                    .semantics { contentDescription = label },
                color = AppContainer.colors().accent,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = getThemeColors().title
            )
        }
    }
}

@Composable
fun groupRow(
    modifier: Modifier,
    interactionSource: MutableInteractionSource,
    highlightOnPress: Boolean,
    title: String,
    subtitle: String?,
    leading: (@Composable () -> Unit)?,
    value: String?,
    valueColor: Color,
    trailing: (@Composable () -> Unit)?,
    showChevron: Boolean,
    enabled: Boolean,
    destructive: Boolean,
    maxLines: Int
) {
    val colors = AppContainer.colors()
    val isPressed by interactionSource.collectIsPressedAsState()
    val pressedColor = colors.pressedRow
    // Released state fades to the pressed colour at zero alpha, so the animation changes only
    // alpha and keeps the same hue throughout.
    val targetColor = if (isPressed && enabled && highlightOnPress) pressedColor
    else pressedColor.copy(alpha = 0f)

    // The spec follows the current press state, so pressing and releasing can animate at different
    // speeds.
    val backgroundColor by animateColorAsState(
        targetValue = targetColor,
        animationSpec = if (isPressed) Motion.pressDown else Motion.pressRelease,
        label = "ds-group-row"
    )

    // Destructive takes precedence over disabled, so a disabled destructive row still uses the
    // danger colour.
    val titleColor = if (destructive) colors.danger
    else if (enabled) colors.textPrimary
    else colors.textSecondary

    // With a leading slot the divider starts after the leading content.
    val dividerInset = if (leading != null) Spacing.large + RowDimens.leadingSize + Spacing.medium else null

    // backgroundColor is read inside drawBehind, so animation frames trigger a redraw rather than
    // a recomposition. The background is drawn before padding, so it fills the padded area.
    Row(
        modifier = modifier
            .withTouchTarget(dividerInset)
            .fillMaxWidth()
            .drawBehind { drawRect(backgroundColor) }
            .heightIn(min = if (subtitle != null) RowDimens.minHeightTwoLine else RowDimens.minHeight)
            .padding(horizontal = Spacing.large, vertical = Spacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (leading != null) {
            Box(modifier = Modifier.padding(end = Spacing.medium)) {
                leading()
            }
        }
        // weight(1f) takes the remaining width, keeping value and trailing content at the end.
        // maxLines applies to title and subtitle separately.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = titleColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = getThemeColors().title
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = AppContainer.colors().textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = getThemeColors().subtitle
                )
            }
        }
        if (value != null) {
            Text(
                text = value,
                modifier = Modifier.padding(start = Spacing.medium),
                color = valueColor,
                style = getThemeColors().title
            )
        }
        // A trailing slot replaces the chevron, so showChevron has an effect only when trailing is
        // null.
        if (trailing != null) {
            Box(modifier = Modifier.padding(start = Spacing.medium)) {
                trailing()
            }
        } else if (showChevron) {
            AppIcon(
                chevronIcon(),
                null,
                Modifier.padding(start = Spacing.small),
                AppContainer.colors().textSecondary,
                Spacing.medium + Spacing.tiny
            )
        }
    }
}

/**
 * A null text draws a plain dot of badgeColor instead of a text badge.
 */
@Composable
fun labelText(
    text: String? = null,
    modifier: Modifier = Modifier,
    badgeColor: Color = AppContainer.colors().accent
) {
    if (BadgeStyle.isFlat) {
        if (text == null) {
            Box(modifier.size(Sizes.indicator).background(badgeColor, CircleShape))
        } else {
            // Pick whichever of white or near-black has the higher contrast ratio against the badge.
            val white = Color.White
            val badgeLuminance = relativeLuminance(badgeColor)
            val whiteLuminance = relativeLuminance(white)
            // Contrast ratio is (lighter + 0.05) / (darker + 0.05). For example, a badge luminance
            // of 0.2 against white at 1.0 gives 1.05 / 0.25 = 4.2.
            val whiteContrast = (max(badgeLuminance, whiteLuminance) + 0.05) /
                (min(badgeLuminance, whiteLuminance) + 0.05)
            val dark = Color(0xFF111114)
            val badgeLuminanceAgain = relativeLuminance(badgeColor)
            val darkLuminance = relativeLuminance(dark)
            val darkContrast = (max(badgeLuminanceAgain, darkLuminance) + 0.05) /
                (min(badgeLuminanceAgain, darkLuminance) + 0.05)
            Text(
                text = text,
                modifier = modifier
                    .background(badgeColor, AppShapes.rounded)
                    .padding(horizontal = Spacing.small, vertical = Spacing.tiny),
                color = if (whiteContrast >= darkContrast) white else Color(0xFF111114),
                maxLines = 1,
                style = getThemeColors().label.merge(badgeTextStyle())
            )
        }
    } else {
        if (text == null) {
            Box(modifier.size(Sizes.indicator).background(badgeColor, CircleShape))
        } else {
            Text(
                text = text,
                modifier = modifier
                    .drawBehind {
                        // A corner radius of half the height gives fully rounded ends at any text
                        // height.
                        drawRoundRect(
                            color = badgeColor,
                            cornerRadius = CornerRadius(size.height / 2f)
                        )
                    }
                    .padding(horizontal = Spacing.small, vertical = Spacing.tiny),
                color = readableTextColor(badgeColor),
                style = AppContainer.colors().typography.caption.merge(badgeTextStyle())
            )
        }
    }
}

@Composable
fun gradientBox(color: Color, modifier: Modifier) {
    // Alpha follows pulse.value on each draw, while the colour stays fixed.
    val pulse = rememberPlaceholderPulse()
    Box(
        Modifier
            .size(Sizes.indicator)
            .drawBehind { drawRect(color = color, alpha = pulse.value) }
    )
}
