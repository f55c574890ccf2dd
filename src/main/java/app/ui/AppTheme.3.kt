package app.ui

import android.view.HapticFeedbackConstants
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** Horizontally scrolling row whose edges fade out while more content can be scrolled in. */
@Composable
fun ThemedContainer(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    val scrollState = rememberScrollState()
    Row(
        modifier = modifier
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                // Content must be drawn first, because DstIn keeps what is already drawn and
                // scales its alpha by the gradient.
                drawContent()
                val fade = 24.dp.toPx()
                // Each edge fades only while there is more content to scroll toward it. A row that
                // fits shows no fade.
                if (scrollState.canScrollBackward) {
                    drawRect(
                        brush = Brush.horizontalGradient(listOf(Color.Transparent, Color.Black), startX = 0f, endX = fade),
                        blendMode = BlendMode.DstIn,
                    )
                }
                if (scrollState.canScrollForward) {
                    drawRect(
                        brush = Brush.horizontalGradient(
                            listOf(Color.Black, Color.Transparent),
                            startX = size.width - fade,
                            endX = size.width,
                        ),
                        blendMode = BlendMode.DstIn,
                    )
                }
            }
            .horizontalScroll(scrollState)
            .focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.small),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * Skips leading blanks and punctuation and uppercases the first letter or digit, so "  hello"
 * gives "H". Empty or symbol-only text gives "#".
 */
fun initialLetter(text: String): String =
    (text.trim().firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString()) ?: "#"

/** Modal bottom sheet styled with the current theme; [detents] decide whether the half-expanded state is allowed. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenSizeSection(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    detents: Set<SheetDetent> = setOf(SheetDetent.Medium, SheetDetent.Large),
    content: @Composable ColumnScope.() -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = SheetDetent.Medium !in detents.ifEmpty { setOf(SheetDetent.Medium, SheetDetent.Large) },
    )
    val view = LocalView.current
    // Seeded with the first value, so the sheet's initial state gives no haptic tick. Only later
    // state changes tick.
    val lastValue = remember { mutableStateOf(sheetState.currentValue) }
    LaunchedEffect(sheetState.currentValue) {
        if (lastValue.value != sheetState.currentValue) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            lastValue.value = sheetState.currentValue
        }
    }
    // An explicit scrim ARGB from the theme wins. Otherwise the scrim is black at 0.6 alpha in
    // dark themes and 0.4 in light ones.
    val scrimColor = PrismTheme.snapshot.ui.scrimArgb?.let { Color(it) }
        ?: Color.Black.copy(alpha = if (PrismTheme.snapshot.isDark) 0.6f else 0.4f)
    val isDark = PrismTheme.snapshot.isDark
    // Elevation level of the sheet surface, clamped to 0..2.
    val containerColor = when (1.coerceIn(0, 2)) {
        0 -> PrismTheme.snapshot.background
        // The level is always 1, so light themes use the background color and dark themes use the
        // surface color.
        1 -> if (!isDark) PrismTheme.snapshot.background else PrismTheme.snapshot.surface
        else -> if (isDark) PrismTheme.snapshot.surfaceElevated else PrismTheme.snapshot.surface
    }
    val contentColor = PrismTheme.snapshot.textPrimary
    // Only the "continuous" corner style builds a shape from the sheet radius. Every other value
    // uses the theme's sheet shape.
    val shape: Shape = if (PrismTheme.snapshot.ui.cornerStyle == "continuous") {
        ContinuousRoundedShape(PrismTheme.snapshot.shapes.sheetRadius)
    } else {
        PrismTheme.snapshot.shapes.sheet
    }
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        shape = shape,
        containerColor = containerColor,
        contentColor = contentColor,
        tonalElevation = 0.dp,
        scrimColor = scrimColor,
        dragHandle = { BottomSheetDefaults.DragHandle() },
        content = { content() },
    )
}

/** True when the "phosphor" style is active. */
fun isPhosphorTheme(): Boolean = PrismTheme.snapshot.ui.agentStyle == "phosphor"

@Composable
fun ConfirmationDialog(
    title: String,
    onDismiss: () -> Unit,
    confirmText: String,
    onConfirm: () -> Unit,
    dismissText: String? = "Cancel",
    message: String? = null,
    destructive: Boolean = false,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // The clean style returns early, so none of the AlertDialog styling below applies to it.
    if (isCleanDialogStyle()) {
        CleanConfirmDialog(title, onDismiss, confirmText, onConfirm, dismissText, message, destructive, content)
        return
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(
                    confirmText,
                    color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
            }
        },
        modifier = Modifier.composed {
            // Kept inside composed, so each dialog gets its own scale. It grows from 94% to full
            // size once, when the dialog enters composition.
            val scale = remember { Animatable(0.94f) }
            LaunchedEffect(Unit) { scale.animateTo(1f) }
            Modifier.graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
            }
        },
        dismissButton = if (dismissText == null) null else {
            { TextButton(onClick = onDismiss) { Text(dismissText) } }
        },
        title = { Text(title) },
        text = if (message != null || content != null) {
            {
                Column {
                    if (message != null) Text(message)
                    content?.invoke(this)
                }
            }
        } else null,
        shape = MaterialTheme.shapes.extraLarge,
        containerColor = PrismTheme.snapshot.surface,
        titleContentColor = PrismTheme.snapshot.textPrimary,
        textContentColor = PrismTheme.snapshot.textSecondary,
    )
}

/** Clickable that shrinks slightly while pressed. */
fun Modifier.pressable(
    onClick: () -> Unit,
    enabled: Boolean = true,
    shape: Shape = AppShapes.medium,
    role: Role = Role.Button,
    onClickLabel: String? = null,
    pressedScale: Float = 0.97f,
    onLongClick: (() -> Unit)? = null,
    onLongClickLabel: String? = null,
): Modifier = composed {
    // The same source feeds the clickable and the pressed state, so the scale follows real
    // presses.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Disabled elements never shrink, even while touched.
    val scale by animateFloatAsState(if (pressed && enabled) pressedScale else 1f)
    Modifier
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
        .clip(shape)
        .combinedClickable(
            interactionSource = interactionSource,
            indication = LocalIndication.current,
            enabled = enabled,
            onClickLabel = onClickLabel,
            role = role,
            onLongClickLabel = onLongClickLabel,
            onLongClick = onLongClick,
            onClick = onClick,
        )
}

/** Thin horizontal divider. */
@Composable
fun Panel(modifier: Modifier = Modifier, inset: Dp = 0.dp) {
    Box(
        modifier
            .fillMaxWidth()
            .padding(horizontal = inset)
            .height(HairlineThickness)
            .background(PrismTheme.snapshot.outline.copy(alpha = 0.6f), RectangleShape),
    )
}

fun Modifier.animateSizeChanges(): Modifier = animateContentSize(Animation.sizeSpec())

@Composable
fun ExpandableDropdown(
    label: String,
    value: String,
    options: List<String>,
    onSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    labelFormatter: (String) -> String = { it },
    readOnly: Boolean = true,
    supportingText: String? = null,
    placeholder: String? = null,
) {
    var expanded by remember { mutableStateOf(false) }
    val chevronRotation by animateFloatAsState(if (expanded) 180f else 0f, Animation.floatSpec(), label = "dsDropChev")
    val view = LocalView.current
    Box(modifier = modifier) {
        PrismTextField(
            value = labelFormatter(value),
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            label = label,
            placeholder = placeholder,
            trailingIcon = {
                Icon(
                    Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.rotate(chevronRotation),
                )
            },
            readOnly = readOnly,
            singleLine = true,
            filled = true,
            supportingText = supportingText,
            isError = false,
        )
        // Transparent layer over the field that opens the menu.
        Box(
            Modifier
                .matchParentSize()
                .padding(bottom = if (supportingText != null) PrismTheme.snapshot.spacing.helperText else 0.dp)
                .clip(AppShapes.medium)
                .pressable(
                    onClick = { expanded = true },
                    enabled = true,
                    shape = AppShapes.medium,
                    role = Role.DropdownList,
                )
                .semantics {
                    // Screen readers hear the label as the name and the formatted current value as
                    // the state.
                    contentDescription = label
                    stateDescription = labelFormatter(value)
                },
        )
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.widthIn(min = 200.dp),
            shape = menuShape(),
            containerColor = menuContainerColor(),
            tonalElevation = 0.dp,
        ) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(labelFormatter(option)) },
                    onClick = {
                        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        onSelected(option)
                        expanded = false
                    },
                    trailingIcon = if (option == value) {
                        { Icon(Icons.Filled.Check, contentDescription = null) }
                    } else null,
                )
            }
        }
    }
}

/** Fades and slides the element in, staggered by its [index] in a list. */
fun Modifier.EmptyState(index: Int): Modifier {
    val offset = Spacing.medium
    // Each index adds 40 ms, capped at 250 ms. Index 3 waits 120 ms, and index 7 and above wait
    // 250 ms.
    val delayMillis = (index * 40L).coerceAtMost(250L)
    return composed {
        var shown by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            delay(delayMillis)
            shown = true
        }
        val progress by animateFloatAsState(if (shown) 1f else 0f)
        Modifier.graphicsLayer {
            alpha = progress
            // The element starts one medium spacing below its place and slides up as progress goes
            // from 0 to 1.
            translationY = (1f - progress) * offset.toPx()
        }
    }
}
