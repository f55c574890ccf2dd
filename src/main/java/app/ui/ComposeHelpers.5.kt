package app.ui

import android.view.HapticFeedbackConstants
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Declared in another part of this file:
//   fun Modifier.pressScaleModifier(onClick: () -> Unit, enabled: Boolean, shape: Shape, role: Role?, label: String?, scale: Float, onLongClick: (() -> Unit)?, testTag: String?): Modifier
@Composable
fun SettingsHeader(state: SnackbarHostState, modifier: Modifier = Modifier) {
    SnackbarHost(hostState = state, modifier = modifier) { data ->
        Snackbar(snackbarData = data)
    }
}

@Composable
fun ColorSwatchList(colors: List<Long>, borderColor: Color, modifier: Modifier = Modifier) {
    // Purely decorative, so it is hidden from accessibility services.
    Canvas(
        modifier = modifier
            .size(56.dp, Dimens.swatchHeight)
            .clearAndSetSemantics { }
    ) {
        // With no colours the early return also skips the border, so nothing at all is drawn.
        if (colors.isEmpty()) return@Canvas
        // Each colour gets an equal vertical strip; four colours across a 56 dp canvas give strips
        // 14 dp wide.
        val swatchWidth = size.width / colors.size
        colors.forEachIndexed { index, value ->
            drawRect(
                color = Color(value),
                topLeft = Offset(swatchWidth * index, 0f),
                size = Size(swatchWidth, size.height)
            )
        }
        // Drawn after the strips so the one-pixel-density outline stays on top of them.
        drawRect(color = borderColor, style = Stroke(width = 1.dp.toPx()))
    }
}

@Composable
fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true
) {
    if (AlternateStyle.isActive()) {
        AlternateSwitchRow(title, checked, onCheckedChange, modifier, subtitle, enabled)
        return
    }

    // The host view is captured so click handlers can trigger haptic feedback.
    val view = LocalView.current
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The row shrinks to 98.5% only while pressed and enabled; a disabled row never reacts
    // visually.
    val pressedScale = if (pressed && enabled) 0.985f else 1f
    val scale by animateFloatAsState(
        targetValue = pressedScale,
        animationSpec = Motion.press(),
        label = "dsSwitchRow"
    )

    Row(
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer {
                // graphicsLayer scales only the drawing, so the row keeps its layout size and
                // touch area while pressed.
                scaleX = scale
                scaleY = scale
            }
            .clip(AppShapes.row)
            .toggleable(
                value = checked,
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = { value ->
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                    onCheckedChange(value)
                }
            )
            .heightIn(min = Dimens.rowMinHeight)
            .padding(horizontal = Spacing.inset, vertical = Spacing.inset),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = Spacing.gap)
        ) {
            Text(
                text = title,
                color = if (enabled) AppContainer.theme().textPrimary else AppContainer.theme().textSecondary,
                style = AppContainer.theme().typography.body
            )
            // A null subtitle leaves a single-line row whose height comes from rowMinHeight.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = AppContainer.theme().textSecondary,
                    style = AppContainer.theme().typography.caption
                )
            }
        }
        // The whole row handles toggling, so the switch itself only shows the state.
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

@Composable
fun TextChipRow(
    options: ArrayList<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = false
) {
    val view = LocalView.current
    // Only the first five options are shown, and indexes passed to onSelect match positions in
    // options because take keeps order.
    val items = options.take(5)
    val bar: @Composable (Modifier) -> Unit = { barModifier ->
        Row(
            modifier = barModifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            items.forEachIndexed { index, label ->
                val isSelected = index == selectedIndex
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .pressScaleModifier(
                            onClick = {
                                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                                onSelect(index)
                            },
                            shape = AppShapes.tab,
                            role = Role.Tab
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = label,
                        color = if (isSelected) AppContainer.theme().textPrimary else AppContainer.theme().textSecondary,
                        style = AppContainer.theme().typography.label
                    )
                }
            }
        }
    }

    // The bar is translucent only when neither opaque bars nor the alternate style is active.
    val background = if (!OpaqueBars.isActive() && !AlternateStyle.isActive()) {
        AppContainer.theme().surface.copy(alpha = 0.88f)
    } else {
        AppContainer.theme().surface
    }
    // navigationBarsPadding comes after background and the top line, so the fill reaches under the
    // navigation bar while the items sit above it.
    bar(
        modifier
            .fillMaxWidth()
            .background(background, RectangleShape)
            .then(
                Modifier.drawBehind {
                    // A hairline along the top edge at y = 0 separates the bar from the content
                    // above it.
                    drawLine(
                        color = Color.Black.copy(alpha = 0.08f),
                        start = Offset.Zero,
                        end = Offset(size.width, 0f),
                        strokeWidth = 1.dp.toPx()
                    )
                }
            )
            .navigationBarsPadding()
    )
}

@Composable
fun TabRow(
    tabs: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The alternate style draws its own tab row; returning here keeps the default layout from also
    // being composed.
    if (AlternateStyle.isActive()) {
        AlternateTabRow(tabs.size, selectedIndex, onSelect, modifier, true) { index ->
            Text(text = tabs[index])
        }
        return
    }

    val view = LocalView.current
    // horizontalScroll lets tabs keep their natural width instead of squeezing, and
    // selectableGroup lets accessibility services treat them as one set.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .selectableGroup(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        tabs.forEachIndexed { index, label ->
            val isSelected = index == selectedIndex
            val lineProgress by animateFloatAsState(
                targetValue = if (isSelected) 1f else 0f,
                animationSpec = Motion.tabLine(),
                label = "dsTabLine"
            )
            val textColor by animateColorAsState(
                targetValue = if (isSelected) AppContainer.theme().textPrimary else AppContainer.theme().textSecondary,
                animationSpec = Motion.colorTween(120),
                label = "dsTabColor"
            )
            Box(
                modifier = Modifier
                    .heightIn(min = Dimens.tabMinHeight)
                    .pressScaleModifier(
                        onClick = {
                            if (!isSelected) {
                                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                            }
                            onSelect(index)
                        },
                        shape = AppShapes.tab,
                        role = Role.Tab
                    )
                    .semantics(mergeDescendants = false) {
                        // Marks the selected tab for accessibility, since the underline and colour
                        // change are visual only.
                        selected = isSelected
                    }
                    .drawBehind {
                        // Underline that grows from the centre as the tab becomes selected.
                        val lineWidth = size.width * lineProgress
                        // The line is centred on the bottom edge; with a 100 px tab and progress
                        // 0.5 it runs from x = 25 to x = 75.
                        drawLine(
                            color = AppContainer.theme().textPrimary,
                            start = Offset((size.width - lineWidth) / 2f, size.height),
                            end = Offset((size.width + lineWidth) / 2f, size.height),
                            strokeWidth = 2.dp.toPx()
                        )
                    }
                    .padding(horizontal = Spacing.compact, vertical = Spacing.inset),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = label,
                    color = textColor,
                    textAlign = TextAlign.Center,
                    style = AppContainer.theme().typography.label.copy(
                        fontSize = AppContainer.theme().typography.body.fontSize
                    )
                )
            }
        }
    }
}
