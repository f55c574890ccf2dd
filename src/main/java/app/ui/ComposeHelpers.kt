/*
 * Builds the app's Jetpack Compose pieces: cards, list and menu rows, headers, empty and error
 * states, skeleton loaders, buttons, tabs, toggles and small badges. Almost every function reads
 * colours, shapes and typography from AppTheme.current() at composition time, so a theme change
 * recomposes them with new values. Several of them pick a background by clamping a level to 0..2,
 * then using the plain surface, a raised surface in dark mode, or a 6.5% blend toward the text
 * colour. Press feedback comes either from pressable or from an interaction source whose pressed
 * state drives a scale or colour animation, often paired with a view haptic tick. Animated pieces
 * fall back to static output when Motion.reduced(), RenderParams.shouldReduceEffects() or
 * LocalAnimationsEnabled asks for it, and showCacheChip, EmptyState, ErrorState and ListEmptyState
 * are built from groupRow, actionButton and showLabelBadge.
 */
package app.ui

import android.content.Context
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.window.Dialog
import app.ui.AppTheme.Banner
import app.ui.AppTheme.DsTextField
import app.ui.AppTheme.initialLetter
import app.ui.AppTheme.optionalInset
import app.ui.AppTheme.pressable
import app.ui.ComposeHelpers.tabularStyle
import app.ui.ComposeHelpers.getThemeColors
import java.util.ArrayList
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Stateless holder for shared composables and helpers; the composables keep their own state
 * through remember, so one call site's state is never shared with another.
 */
object ComposeHelpers {

    /**
     * Card with an optional title above and an optional subtitle below a clipped, filled body; the
     * body children are placed by a custom Layout whose measuring and divider drawing both go
     * through one CardLayoutState.
     */
    @Composable
    fun StyledCard(
        modifier: Modifier = Modifier,
        title: String? = null,
        subtitle: String? = null,
        padding: Dp = Spacing.cardPadding,
        content: @Composable () -> Unit
    ) {
        // LocalCardStyle may hold any Int; values below 0 act as 0 and values above 2 act as 2, so
        // for example a style of 5 gives the tinted third variant.
        val cardStyle = LocalCardStyle.current
        // The dark flag only matters for styles 1 and 2; style 0 uses the plain surface in both
        // modes.
        val isDark = AppTheme.current().isDark
        // The card style is clamped to the three known variants.
        val bgcolor: Color = when (cardStyle.coerceIn(0, 2)) {
            0 -> AppTheme.current().surface
            1 -> if (isDark) AppTheme.current().darkSurface else AppTheme.current().surface
            else -> if (isDark) lerp(AppTheme.current().darkSurface, AppTheme.current().onSurface, 0.065f) else AppTheme.current().surfaceVariant
        }
        val borderColor = AppTheme.current().outline
        // Remembered per card so that the measure pass and the drawBehind pass see the same state;
        // drawDividers runs after measure has filled it in for the current frame.
        val cardState = remember { CardLayoutState() }
        // Spacing between card items, handed to the measure pass together with the children and
        // constraints.
        val itemSpacing = cardItemSpacing()
        Column(
            modifier = modifier.fillMaxWidth().padding(horizontal = padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                title?.let { showTitle(it) }
                val shape: Shape = if (AppTheme.current().settings.cornerStyle == "continuous") {
                    // The shape comes from the settings string, and only the exact value
                    // "continuous" picks ContinuousCornerShape; any other value falls back to
                    // defaultCardShape().
                    ContinuousCornerShape(AppTheme.current().shapes.cornerSize)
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
                subtitle?.let { showSubtitle(it) }
            }
        )
    }

    /**
     * Returns an animated fraction that grows from 0 to targetFraction after the first
     * composition, unless initialGrowState() reports that it is already visible.
     */
    @Composable
    fun rememberGrowAnimation(targetFraction: Float): State<Float> {
        val animationSpec = growAnimationSpec()
        // When initialGrowState() is false the first target is 0, so animateFloatAsState starts at
        // 0 and the effect below sets off the grow; when true it starts directly at targetFraction
        // with no entry animation.
        val isVisible = remember { mutableStateOf(initialGrowState()) }
        // Keyed on Unit, so this runs once per entry into the composition; later changes to
        // targetFraction animate straight from the current value.
        LaunchedEffect(Unit) {
            isVisible.value = true
        }
        // Example: targetFraction 0.8 starting hidden animates 0 to 0.8 with growAnimationSpec();
        // if the caller later passes 0.5 it animates 0.8 to 0.5.
        return animateFloatAsState(
            targetValue = if (isVisible.value) targetFraction else 0f,
            animationSpec = animationSpec,
            label = "dsGrow"
        )
    }

    /**
     * Grid of label/value pairs; each pair becomes one Column child, and measureKeyValueGrid
     * receives the children together with panelWidth and the size flag to place them.
     */
    @Composable
    fun KeyValueList(
        items: List<Pair<String, String>>,
        modifier: Modifier = Modifier,
        panelWidth: Int
    ) {
        // A panelWidth of 4 or more picks the larger value text and is also passed to the grid
        // measure; 3 or less uses bodyMedium.
        val isLarge = panelWidth >= 4
        // The Layout sees exactly one measurable per item, in list order, so an empty list gives
        // it no children to place.
        Layout(
            content = {
                items.forEach { item ->
                    val label = item.first
                    val value = item.second
                    Column {
                        // Labels may wrap to two lines, while values are cut to one line with an
                        // ellipsis and use tabular digits so numbers align down the grid.
                        Text(
                            text = label,
                            color = AppTheme.current().onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = AppTheme.current().typography.labelMedium
                        )
                        Text(
                            text = value,
                            color = AppTheme.current().onSurface,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = (if (isLarge) AppTheme.current().typography.bodyLarge else AppTheme.current().typography.bodyMedium)
                                .merge(tabularStyle())
                        )
                    }
                }
            },
            modifier = modifier.fillMaxWidth()
        ) { measurables, constraints ->
            measureKeyValueGrid(measurables, constraints, panelWidth, isLarge)
        }
    }

    /**
     * Keeps one MessageBannerState for as long as this call site stays in the composition; a new
     * state is created only when it leaves and comes back.
     */
    @Composable
    fun rememberTransientState(): MessageBannerState {
        return remember {
            MessageBannerState()
        }
    }

    /**
     * Tappable or static row with optional leading and trailing slots around a title and subtitle
     * column that takes the remaining width.
     */
    @Composable
    fun MenuEntry(
        title: String,
        modifier: Modifier = Modifier,
        subtitle: String? = null,
        leading: (@Composable () -> Unit)? = null,
        trailing: (@Composable () -> Unit)? = null,
        onClick: (() -> Unit)? = null,
        enabled: Boolean = true,
        selected: Boolean = false
    ) {
        // The caller's modifier goes first, so its size or padding wraps the whole row, including
        // the pressed area.
        val base = modifier.fillMaxWidth()
        // Only clickable rows get the press-scale click handling
        val rowModifier = (if (onClick != null) {
            // pressable comes before heightIn and padding, so the touch and press-scale area
            // covers the padded row and its minimum height, not just the text.
            base.pressable(onClick = onClick, enabled = enabled, onClickLabel = null, onLongClickLabel = null)
        } else {
            base
        })
            .heightIn(min = Sizes.minRowHeight)
            .padding(horizontal = Spacing.rowPadding, vertical = Spacing.rowPadding)
        // The Column below has weight 1, so the leading and trailing slots keep their natural
        // width and the text absorbs the rest.
        return Row(rowModifier, verticalAlignment = Alignment.CenterVertically) {
            if (leading != null) {
                Box(Modifier.padding(end = Spacing.itemGap)) {
                    leading()
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = AppTheme.current().textPrimary,
                    style = AppTheme.current().typography.title
                )
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = AppTheme.current().textSecondary,
                        style = AppTheme.current().typography.body
                    )
                }
            }
            if (trailing != null) {
                Box(Modifier.padding(start = Spacing.itemGap)) {
                    trailing()
                }
            }
        }
    }

    /**
     * Plays one short tick on the given view when the app's haptics setting is on.
     */
    fun performHaptic(view: View) {
        // No feedback happens unless isHapticsEnabled() returns true.
        if (isHapticsEnabled()) {
            // SEGMENT_TICK only exists from API 34, so older devices get CLOCK_TICK instead.
            val type = if (Build.VERSION.SDK_INT >= 34) HapticFeedbackConstants.SEGMENT_TICK else HapticFeedbackConstants.CLOCK_TICK
            view.performHapticFeedback(type)
        }
    }

    /**
     * Checks whether the largest value in colBounds is at most 2.2 times a reference value taken
     * from the sorted list; the list itself is not changed.
     */
    fun isSizeBalanced(colBounds: ArrayList<Int>): Boolean {
        // Zero or one entry has nothing to compare against and counts as balanced.
        if (colBounds.size < 2) return true
        val sorted = colBounds.sorted()
        // For two or three entries the reference is the smallest value; for more it is the element
        // at index size / 2, which for an even count is the upper of the two middle values.
        val median = when {
            sorted.size <= 3 -> sorted.first()
            else -> sorted[sorted.size / 2]
        }
        // A reference below 1 is raised to 1 so that zero or negative values still give a positive
        // limit.
        val safeMedian = if (median < 1) 1 else median
        // Example: [10, 20, 30] has reference 10 and limit 22, and 30 is above it, so the result
        // is false; [10, 12, 14, 20, 21] has reference 14, limit 30, and passes.
        return !(sorted.last() > (safeMedian * 2.2f).toInt())
    }

    /**
     * Centred loading block: an indeterminate spinner with an optional caption below it.
     */
    @Composable
    fun MenuHeader(modifier: Modifier = Modifier, title: String?) {
        return Column(
            modifier = modifier.fillMaxWidth().padding(Spacing.sectionPadding),
            verticalArrangement = Arrangement.spacedBy(Spacing.itemGap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = AppTheme.current().indicator,
                strokeWidth = 3.dp,
                trackColor = AppTheme.current().indicatorTrack
            )
            if (title != null) {
                Text(
                    text = title,
                    color = AppTheme.current().textSecondary,
                    style = AppTheme.current().typography.body
                )
            }
        }
    }

    /**
     * Trigger button that opens a dropdown of string items; the expanded flag lives here, and the
     * list reports the chosen string through onSelect.
     */
    @Composable
    fun OverflowMenu(
        items: List<String>,
        onSelect: (String) -> Unit,
        modifier: Modifier = Modifier,
        title: String = "More options",
        subtitle: String? = null,
        icon: ImageVector = AppIcons.getIcon("More") ?: Icons.Rounded.MoreVert
    ) {
        // Remembered per call site, so each overflow menu opens and closes on its own.
        var expanded by remember { mutableStateOf(false) }
        Box(modifier) {
            // A text label replaces the icon when one is given
            if (subtitle != null) {
                Banner({ expanded = true }, title, text = subtitle)
            } else {
                Banner({ expanded = true }, title, icon = icon)
            }
            // The dismiss callback is the only path back to closed, and MenuItemList calls it both
            // on outside taps and before every selection.
            MenuItemList(expanded, { expanded = false }, items, onSelect)
        }
    }

    /**
     * Dropdown listing each string as one item; the caller owns the expanded flag and closes it
     * through onDismiss.
     */
    @Composable
    fun MenuItemList(expanded: Boolean, onDismiss: () -> Unit, items: List<String>, onSelect: (String) -> Unit) {
        val containerColor = menuContainerColor()
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismiss,
            shape = menuShape(),
            containerColor = containerColor,
            tonalElevation = 0.dp
        ) {
            for (item in items) {
                // On a tap the menu is asked to close first and onSelect runs after, so the
                // selection handler sees a collapsed menu; duplicate strings each get their own
                // row and report the same value.
                DropdownMenuItem(
                    text = {
                        Text(
                            text = item,
                            color = AppTheme.current().textPrimary
                        )
                    },
                    onClick = { onDismiss(); onSelect(item) }
                )
            }
        }
    }

// Shared Compose helper functions and the application context.

    @JvmField
    var appContext: Context? = null

    // Title and value stacked in a column, an optional subtitle with a trend arrow,
    // and an optional swatch list beside them
    @Composable
    fun drawTitledList(title: String, itemCount: String, modifier: Modifier = Modifier, subtitle: String? = null, isAscending: Boolean? = null, items: List<Long>? = null, valueColor: Color = AppTheme.current().primary) {
        // Bottom alignment lines the last text line up with the bottom of the swatch strip when
        // both are shown.
        Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(ScreenDimens.itemSpacing), verticalAlignment = Alignment.Bottom) {
            // fill = false lets the text column shrink to its content instead of claiming all
            // space left of the swatches.
            Column(modifier = Modifier.weight(1f, fill = false), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = title, color = AppTheme.current().onSurface, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTheme.current().typography.bodyLarge)
                Text(text = itemCount, color = valueColor, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTheme.current().typography.labelSmall.merge(tabularStyle()))
                subtitle?.let {
                    // The same three-way flag drives the subtitle colour and arrow: true is
                    // positive with an up arrow, false is negative with a down arrow, null is
                    // plain with no arrow.
                    val subtitleColor = when (isAscending) {
                        true -> AppTheme.current().positive
                        false -> AppTheme.current().negative
                        null -> AppTheme.current().onSurface
                    }
                    // Example: subtitle "3" with isAscending true is shown as "▲ 3" in the
                    // positive colour.
                    val sortIndicator = when (isAscending) {
                        true -> "▲ "
                        false -> "▼ "
                        null -> ""
                    }
                    Text(text = sortIndicator + it, color = subtitleColor, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTheme.current().typography.bodyLarge.merge(tabularStyle()))
                }
            }
            // The swatch strip only appears when items is non-null; an empty list still draws the
            // border box because ColorSwatchList handles the empty case itself.
            items?.let {
                val swatchColor = when (isAscending) {
                    false -> AppTheme.current().negative
                    true -> AppTheme.current().positive
                    null -> AppTheme.current().secondary
                }
                ColorSwatchList(it, swatchColor, Modifier)
            }
        }
    }

    // Panel with a looping progress animation; tapping it starts a run that ends in onClick
    @Composable
    fun drawWeightedPanel(
        item: Rect,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        title: String,
        titleContent: (@Composable (Any) -> Unit)? = null,
        progress: Float = 0.62f,
        background: @Composable () -> Unit
    ) {
        // Shared by the looping effect and the click effect; either may interrupt an animation the
        // other started.
        val animationProgress = remember { Animatable(0f) }
        // Read in graphicsLayer, so a change would move the panel horizontally without recomposing
        // it.
        val dragOffset = remember { mutableFloatStateOf(0f) }
        var isRunning by remember { mutableStateOf(false) }
        // Each cycle waits 2000 ms, drops to 0 over 100 ms and then fills to 1 over 4000 ms
        // linearly, so one cycle lasts about 6.1 seconds.
        LaunchedEffect(Unit) {
            while (true) {
                delay(2000)
                try {
                    animationProgress.animateTo(0f, animationSpec = tween(100))
                    animationProgress.animateTo(1f, animationSpec = tween(4000, easing = LinearEasing))
                } catch (e: CancellationException) {
                    // snapTo from the click effect cancels a running animateTo with
                    // CancellationException; ensureActive rethrows only if this effect itself was
                    // cancelled, so an interrupted fill just restarts on the next cycle.
                    ensureActive()
                }
            }
        }
        // Keyed on isRunning, so it fires only when the flag changes to true. The dialog's dismiss
        // sets it back to false; without that reset, later taps would set true again
        // and not relaunch this effect.
        LaunchedEffect(isRunning) {
            // The effect also runs when isRunning turns false again, and this check keeps that run
            // from calling onClick.
            if (isRunning) {
                // Restarts the bar from empty before onClick runs, cutting off any fill still in
                // progress.
                animationProgress.snapTo(0f)
                onClick()
            }
        }
        // Dismissing the dialog is the only place that clears isRunning, which lets the next tap
        // start a new run.
        Dialog(onDismissRequest = { isRunning = false }) {
            // A tap sets isRunning to true, which keys a new run of the effect above; tapping
            // again while it is already true changes nothing.
            Box(modifier = modifier.clickable { isRunning = true }.graphicsLayer { translationX = dragOffset.floatValue }) {
                background()
                Column {
                    Text(text = title)
                    titleContent?.invoke(item)
                    // Width follows progress times the animation value: with the default 0.62 at
                    // animation value 0.5 the bar spans 31% of the panel.
                    Box(modifier = Modifier.fillMaxWidth(progress * animationProgress.value))
                }
            }
        }
    }

    // Search input field; the alternate implementation is used when it is enabled
    @Composable
    fun drawInputField(value: String, onValueChange: (String) -> Unit, modifier: Modifier, placeholder: String, onSubmit: ((String) -> Unit)? = null, isFocused: Boolean = true) {
        // The search IME action hands the current text to onSubmit; with no onSubmit the key does
        // nothing beyond the text field's own handling.
        AppTheme.DsTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            placeholder = placeholder,
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSubmit?.invoke(value) }),
            shape = fieldShape
        )
    }

// Composable helpers: segmented list, bottom sheet, month picker header,
// shimmer placeholders and sliding content.


    @Composable
    fun renderList(
        rowContent: List<*>,
        rowKey: Int,
        onSelect: (Int) -> Unit,
        contentModifier: Modifier = Modifier
    ) {
        // Captured here and passed down so each segment can play a haptic tick on tap.
        val view = LocalView.current
        // At least one segment is laid out even for an empty list, and getOrNull in the content
        // then shows an empty string for it.
        val count = rowContent.size.coerceAtLeast(1)
        val theme = AppTheme.current()
        val accent = theme.accent
        // In dark mode the row background depends on the resolved surface tone.
        val rowColor = if (theme.isDark) {
            // The level is fixed at 2, so in dark mode the row always takes the else branch:
            // accent blended 6.5% toward onSurface; light mode uses primary.
            when (2.coerceIn(0, 2)) {
                0 -> theme.primary
                1 -> if (theme.isDark) theme.accent else theme.primary
                else -> if (theme.isDark) lerp(theme.accent, theme.onSurface, 0.065f) else theme.surface
            }
        } else {
            theme.primary
        }

        // The minimum height of 40dp keeps the segments tappable even when the caller gives no
        // height.
        Box(modifier = contentModifier.fillMaxWidth().heightIn(min = 40.dp)) {
            renderListContent(count, rowKey, accent, rowColor, rowContent, view, onSelect)
        }
    }

    /**
     * Modal bottom sheet using theme colours and the standard drag handle; onDismiss runs when the
     * user swipes or taps it away.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun renderHeader(
        onDismiss: () -> Unit,
        modifier: Modifier = Modifier,
        content: @Composable () -> Unit
    ) {
        // skipPartiallyExpanded makes the sheet open straight to full height, with no half-open
        // stop.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val theme = AppTheme.current()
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

    /**
     * Header bar with a centred title and optional cancel and done actions pinned to the start and
     * end.
     */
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
            modifier = modifier.fillMaxWidth().heightIn(min = 44.dp).padding(horizontal = Spacing.itemGap)
        ) {
            // The clear action needs both showClear and a non-null onClear; either one alone hides
            // it.
            if (showClear && onClear != null) {
                labelText(clearLabel, onClear, Modifier.align(Alignment.CenterStart), true, false)
            }
            // The 88dp horizontal padding keeps the centred title clear of the side labels, which
            // are stacked in the same Box.
            Text(
                text = "Choose a month",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 88.dp)
                    .semantics { heading() },
                color = AppTheme.current().onSurface,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = getThemeColors().title
            )
            if (onDone != null) {
                labelText(doneLabel, onDone, Modifier.align(Alignment.CenterEnd), true, true)
            }
        }
    }

    /**
     * Placeholder stack of barCount grey bars whose alpha cycles with a moving phase, hidden from
     * accessibility.
     */
    @Composable
    fun renderShimmerBarList(
        fractions: List<Float>? = null,
        modifier: Modifier = Modifier,
        barHeightDp: Dp = 16.dp,
        barCount: Int = 3
    ) {
        // With reduced motion there is no transition, and each bar keeps the fixed phase taken
        // from its index alone.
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
        // clearAndSetSemantics with an empty block removes the bars from the accessibility tree.
        Column(
            modifier = modifier.fillMaxWidth().clearAndSetSemantics { },
            verticalArrangement = Arrangement.spacedBy(Spacing.itemGap)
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
                            // Each bar is offset by 0.15 of a cycle; bar 2 at shimmer 0.9 gives
                            // (0.9 + 0.3) % 1 = 0.2.
                            val phase = ((shimmer?.value ?: 0f) + i * 0.15f) % 1f
                            // Alpha ranges from 0.15 to 0.25 as the phase goes from 0 to 1, so the
                            // phase 0.2 above gives 0.17.
                            drawRect(Color.Gray.copy(alpha = 0.15f + 0.1f * phase))
                        }
                )
            }
        }
    }

    /**
     * Skeleton list of rowCount rows, each with an optional circle and two bars, fading together
     * between full and 60% alpha.
     */
    @Composable
    fun renderSkeletonRow(
        modifier: Modifier,
        rowCount: Int,
        showDivider: Boolean = true,
        showDetail: Boolean = true
    ) {
        // RepeatMode.Reverse makes the alpha go 1 to 0.6 and back every 1200 ms in each direction
        // rather than jumping back to 1.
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
        val barColor = AppTheme.current().accent
        // The alpha is applied in graphicsLayer on the whole column, so all rows pulse in step and
        // each frame avoids recomposition.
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
                        .padding(horizontal = Spacing.screenPadding(), vertical = Spacing.itemGap),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (showDivider) {
                        // The leading circle and the text column's start padding are both tied to
                        // showDivider, so the bars line up whether or not the circle is shown.
                        Spacer(Modifier.size(Sizes.leadingSize).background(barColor, CircleShape))
                    }
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = if (showDivider) Spacing.barHeight() else 0.dp),
                        verticalArrangement = Arrangement.spacedBy(Spacing.itemGap)
                    ) {
                        Spacer(
                            Modifier
                                .fillMaxWidth(0.6f)
                                .height(Spacing.titleExtra() + Spacing.barHeight())
                                .background(barColor, AppShapes.rounded())
                        )
                        // Even rows use a 90% detail bar and odd rows 75%, so the skeleton does
                        // not look uniform.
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

    /**
     * Slides between children for each targetIndex value; content receives the index it is
     * drawing, which may be the old one while it slides out.
     */
    @Composable
    fun renderSlidingItem(
        targetIndex: Int,
        modifier: Modifier = Modifier,
        content: @Composable (Int) -> Unit
    ) {
        // The new child always enters from the right edge and the old one leaves to the left,
        // whatever the direction of the index change.
        AnimatedContent(
            targetState = targetIndex,
            modifier = modifier,
            transitionSpec = { slideInHorizontally { it } togetherWith slideOutHorizontally { -it } },
            label = "dsSlide"
        ) { target ->
            content(target)
        }
    }

    /**
     * Pill-shaped row of dataSize equal-width segments with the segment at idx highlighted.
     */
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
        // Each segment has weight 1, so n segments each take 1/n of the width.
        Row(modifier = Modifier.fillMaxSize().background(extra, CircleShape)) {
            for (i in 0 until dataSize) {
                // An index past the end of data shows an empty string, which covers the
                // one-segment placeholder for an empty list.
                renderLoopBody(
                    item = data.getOrNull(i) ?: "",
                    selected = i == idx,
                    accent = accent,
                    mod = Modifier.weight(1f)
                ) {
                    // The tick plays before onSelect, and also when the already-selected segment
                    // is tapped again.
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                    onSelect(i)
                }
            }
        }
    }

    /**
     * One segment: a pill behind the text that uses accent when selected and is transparent
     * otherwise, tappable over its full height.
     */
    @Composable
    private fun renderLoopBody(
        item: Any,
        selected: Boolean,
        accent: Color,
        mod: Modifier,
        onClick: () -> Unit
    ) {
        // The 6dp horizontal padding sits before background, so the selected pill is inset from
        // the segment's edges.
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


    /* -------------------- Text primitives -------------------- */

    @Composable
    fun labelText(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, selected: Boolean = false, color: Color = AppTheme.current().accent, ) {
        // Text action with a minimum touch target in both directions; disabled labels switch to
        // the secondary text colour, and selected ones become bold with labelStrong.
        Box(
            modifier = modifier
                .heightIn(min = TouchTargets.minSize)
                .widthIn(min = TouchTargets.minSize)
                .pressable(onClick = onClick, enabled = enabled, shape = AppShapes.pill, role = Role.Button)
                .padding(horizontal = ScreenDimens.cardPadding),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = if (enabled) color else AppTheme.current().textSecondary,
                fontWeight = if (selected) FontWeight.Bold else null,
                style = if (selected) getThemeColors().labelStrong else getThemeColors().label
            )
        }
    }

    /**
     * Card container that becomes pressable only when onClick is given, with a surface tone from
     * the clamped elevation and the title as its accessibility label.
     */
    @Composable
    fun titledContainer(onClick: (() -> Unit)?, title: String, modifier: Modifier = Modifier, elevation: Int = 0, onHold: (() -> Unit)? = null, subtitle: String? = null, content: @Composable BoxScope.() -> Unit, ) {
        // The spoken click label prefers the subtitle and falls back to the title; long press only
        // works when onHold is set.
        val clickModifier = if (onClick != null) {
            modifier.pressable(
                onClick = onClick,
                shape = AppShapes.card(),
                onClickLabel = subtitle ?: title,
                pressedScale = 0.985f,
                onLongClick = onHold,
                onLongClickLabel = null
            )
        } else {
            modifier
        }
        val colors = AppTheme.current()
        // Higher levels get a slightly lifted surface, tinted towards the text colour in dark mode.
        val background = when (elevation.coerceIn(0, 2)) {
            0 -> colors.surface
            1 -> if (colors.isDark) colors.surfaceHigh else colors.surface
            else -> if (colors.isDark) lerp(colors.surfaceHigh, colors.textPrimary, 0.065f) else colors.surfaceAlt
        }
        // The merged semantics make TalkBack read the card as one element described by the title,
        // not its child texts one by one.
        Box(
            modifier = clickModifier
                .background(background, AppShapes.card())
                .clip(AppShapes.card())
                .semantics(mergeDescendants = true) { contentDescription = title }
                .padding(ScreenDimens.cardPadding)
        ) {
            content()
        }
    }

    /**
     * Round badge showing the first letter of text, coloured by the status tag through
     * colorForStatus, with a glow outside the circle for non-blank statuses.
     */
    @Composable
    fun gradientLabel(text: String, status: String, modifier: Modifier = Modifier, enabled: Boolean = false, ) {
        val statusColor = colorForStatus(status)
        // A blank status still uses the fallback text colour but turns off the glow and halves the
        // gradient and border strength.
        val blank = status.isBlank()

        var boxModifier = modifier.size(BadgeDimens.size)
        // The glow is drawn behind the badge at half its smaller side plus the glow width, so it
        // reaches past the badge edge.
        if (!blank) {
            // composed gives the draw block its own modifier instance per use site; the colour and
            // enabled flag are captured when it is built.
            boxModifier = boxModifier.composed {
                Modifier.drawBehind {
                    drawCircle(
                        color = statusColor.copy(alpha = if (enabled) 0.5f else 0.25f),
                        radius = size.minDimension / 2 + Strokes.glow.toPx()
                    )
                }
            }
        }
        // Gradient from 32% alpha at the top to 6% at the bottom for a set status, or from 16% to
        // 6% when blank.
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
                style = AppTheme.current().typography.body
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
        // The toggle only draws its state; there is no click handler in this function, so callers
        // add interaction through the modifier.
        val view: View = LocalView.current
        val color = if (checked) AppTheme.current().primary else AppTheme.current().surfaceHigh
        val trackColor by animateColorAsState(color, Motion.colorSpec, label = "ds-toggle-track")
        // The thumb travels 20dp: the track is 51dp wide with 2dp padding per side, leaving 47dp,
        // and 47 minus the 27dp thumb is 20.
        val thumbOffset by animateDpAsState(if (checked) 20.dp else 0.dp, Motion.offsetSpec, label = "ds-toggle-thumb")

        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            // The grey outline is shown only when off; when on the border is transparent and the
            // animated track colour fills the pill.
            Box(
                modifier = Modifier
                    .size(51.dp, 31.dp)
                    .clip(AppShapes.pill)
                    .background(trackColor)
                    .border(Strokes.border, if (checked) Color.Transparent else AppTheme.current().outline, AppShapes.pill)
                    .padding(2.dp)
            ) {
                // A disabled switch keeps the thumb's position but draws it at 60% white.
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
        // Title and optional secondary text stacked on the left, with an optional trailing slot;
        // the title is marked as a heading for accessibility.
        val colors = AppTheme.current()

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


    /**
     * Wraps content in a tooltip that reads "Auto refresh"; user input is disabled, so touch
     * gestures never open it and it only appears through its tooltip state.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun AutoRefreshPreview(
        modifier: Modifier = Modifier,
        content: @Composable () -> Unit,
    ) {
        // A non-focusable tooltip does not take focus from the content when shown.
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

    /**
     * Tile with an icon, an optional count badge and a label below; the whole column is one
     * pressable, selectable element described by description.
     */
    @Composable
    @Suppress("LongParameterList", "LongMethod")
    fun NumberBadgeCard(
        icon: ImageVector,
        label: String,
        onClick: () -> Unit,
        modifier: Modifier,
        count: Int = 0,
        iconColor: Color = AppTheme.current().accent,
        description: String = label,
        enabled: Boolean = true,
        selected: Boolean = false,
        highlighted: Boolean = false,
    ) {
        // highlighted replaces the icon colour with accentStrong; enabled still wins, so a
        // disabled tile shows the disabled colour either way.
        val activeColor = if (highlighted) AppTheme.current().accentStrong else iconColor
        // pressable is applied before the vertical padding, so the padded area is part of the
        // touch target and the press scale.
        Column(
            modifier = modifier
                .pressable(
                    onClick,
                    enabled,
                    AppShapes.card(),
                    onClickLabel = description,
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
            val isDark = AppTheme.current().isDark
            // Tile tone: 0 = plain surface, 1 = raised in dark mode, otherwise a tinted mix.
            val surfaceLevel = 1.coerceIn(0, 2)
            // The level is fixed at 1, so the tile uses surfaceRaised in dark mode and surface in
            // light mode.
            val tileColor = when (surfaceLevel) {
                0 -> AppTheme.current().surface
                1 -> if (isDark) AppTheme.current().surfaceRaised else AppTheme.current().surface
                else -> {
                    if (isDark) {
                        lerp(AppTheme.current().surfaceRaised, AppTheme.current().text, 0.065f)
                    } else {
                        AppTheme.current().surfaceSunken
                    }
                }
            }
            val tile = Modifier
                .size(ComponentSize.iconTile)
                .background(tileColor, AppShapes.card())
            // A selected tile adds an accent border on top of its fill; the merged semantics also
            // report selected.
            Box(
                modifier = if (selected) {
                    tile.border(Borders.selectedWidth, AppTheme.current().accent, AppShapes.card())
                } else {
                    tile
                },
                contentAlignment = Alignment.Center,
            ) {
                showLabelBadge(
                    icon,
                    null,
                    tint = if (enabled) activeColor else AppTheme.current().textDisabled,
                )
                // Counts of 0 or below show no badge; 1 to 99 show the number and anything above
                // shows "99+".
                if (count > 0) {
                    app.ui.labelText(
                        text = if (count > 99) "99+" else count.toString(),
                        modifier = Modifier.align(Alignment.TopEnd),
                    )
                }
            }
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = SpacingScale.tight),
                color = if (enabled) AppTheme.current().textStrong else AppTheme.current().textDisabled,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTheme.current().typography.caption,
            )
        }
    }

    /**
     * App bar row with an optional back button, a title that takes the free width, and caller
     * actions at the end.
     */
    @Suppress("LongParameterList", "LongMethod")
    @Composable
    fun TopAppBar(
        title: String,
        modifier: Modifier = Modifier,
        onBack: (() -> Unit)?,
        actions: @Composable RowScope.() -> Unit = { },
    ) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = ComponentSize.topBarHeight)
                .padding(horizontal = SpacingScale.large()),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button only appears when onBack is non-null, and its presence also widens
            // the title's start padding from small to medium.
            if (onBack != null) {
                Banner(onBack, "Back", icon = Icons.AutoMirrored.Filled.ArrowBack)
            }
            val titleStyle = AppTheme.current().typography.title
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
            actions()
        }
    }

    /**
     * Text that animates between numeric values and formats each frame through format; digits use
     * tabular figures so the width stays steady while counting.
     */
    @Composable
    fun AnimatedNumberText(
        value: Float,
        modifier: Modifier = Modifier,
        style: TextStyle,
        color: Color = AppTheme.current().text,
        format: (Float) -> String = { it.toString() },
    ) {
        // A plain array keeps the previous value across recompositions without causing new ones
        // when it is written.
        val lastValue = remember { floatArrayOf(value) }
        // Changes within 5% of the previous value use the short tween.
        val isSmallChange = remember(value) {
            // remember(value) reruns this block only when value changes, so the array moves
            // forward exactly once per new value.
            val previous = lastValue[0]
            lastValue[0] = value
            // Example: 100 to 104 differs by 4, within max(1, 100) * 0.05 = 5, so the 120 ms spec
            // is used; 100 to 110 gets 320 ms; below 1 the tolerance is a flat 0.05.
            Math.abs(value - previous) <= Math.max(1f, Math.abs(previous)) * 0.05f
        }
        // The first composition compares the value with itself, counts as a small change and
        // starts at the value with no animation.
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
            style = style.merge(tabularStyle())
        )
    }

    /**
     * Shows front or back, flipping around the vertical axis, or crossfading in calm mode, with an
     * optional haptic tick when the visible face changes.
     */
    @Suppress("LongMethod")
    @Composable
    fun FlipCard(
        flipped: Boolean,
        front: @Composable () -> Unit,
        back: @Composable () -> Unit,
        modifier: Modifier = Modifier,
        hapticFeedback: Boolean = true,
    ) {
        // Reduced effects, or a theme whose motion is not subtle, take the 200 ms crossfade path
        // and return before any rotation state is created.
        if (RenderParams.shouldReduceEffects() || !AppTheme.current().motion.subtle) {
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

        // Rotation runs from 0 to 180 degrees for the back and from 180 back to 0 for the front.
        val estimatedRotation = animateFloatAsState(
            targetValue = if (flipped) 180f else 0f,
            animationSpec = RenderParams.quaternarySpec(),
            label = "ds-flip",
        )

        val view = LocalView.current
        val density = LocalDensity.current.density

        // The back face becomes visible once the card has turned past its edge.
        val showingBack = estimatedRotation.value >= 90f

        // Holds the face from the last run of the effect; starting it at the current face means no
        // tick on first composition.
        val showingBackState = remember { mutableStateOf(showingBack) }

        // Runs once per change of face, roughly when the rotation crosses 90 degrees, so a full
        // flip ticks once and not on every frame.
        LaunchedEffect(showingBack) {
            if (hapticFeedback && showingBackState.value != showingBack) {
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
            showingBackState.value = showingBack
        }

        // Rotation is applied in graphicsLayer, which changes drawing only; layout and touch
        // bounds stay where the unrotated card sits.
        Box(
            modifier = modifier.graphicsLayer {
                rotationY = estimatedRotation.value
                // cameraDistance is in pixels, so scaling by density keeps the same perspective on
                // every screen density.
                cameraDistance = 12f * density
            },
        ) {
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


    // The icon is not applied.
    @Composable
    fun EmptyState(
        title: String,
        message: String,
        modifier: Modifier = Modifier,
        detail: String?,
        actionLabel: String? = null,
        onAction: (() -> Unit)? = null,
        icon: (@Composable () -> Unit)? = null
    ) {
        // cardSurface sits before the padding, so the card surface covers the padded area.
        Column(modifier = modifier.fillMaxWidth().cardSurface().padding(SpacingScale.getSpacingD()), verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, modifier = Modifier.semantics { heading() }, style = AppTheme.current().typography.bodyEmphasis)
            Text(message, textAlign = TextAlign.Center, style = AppTheme.current().typography.body)
            if (detail != null) {
                Text(detail, color = AppTheme.current().textColor, textAlign = TextAlign.Center, style = AppTheme.current().typography.caption)
            }
            // The button needs both a label and a callback; either alone leaves the state without
            // an action.
            if (actionLabel != null && onAction != null) {
                actionButton(actionLabel, onAction, Modifier.padding(top = SpacingScale.getSpacingC()), ButtonVariant.Tonal)
            }
        }
    }

    /**
     * Maps a status tag to a theme colour; the match is exact and case-sensitive, so "Family" or
     * any unknown tag falls back to textColor.
     */
    @JvmStatic
    fun colorForStatus(statusTag: String): Color {
        return when (statusTag) {
            "family" -> AppTheme.current().familyColor
            "blocked" -> AppTheme.current().blockedColor
            "close" -> AppTheme.current().closeColor
            "known" -> AppTheme.current().knownColor
            "delivery" -> AppTheme.current().deliveryColor
            else -> AppTheme.current().textColor
        }
    }

    /**
     * Centred empty-list message with a large icon, title, optional message and optional button,
     * faded in when animations are on.
     */
    @Composable
    fun ListEmptyState(
        title: String,
        modifier: Modifier = Modifier,
        message: String?,
        icon: ImageVector,
        actionLabel: String? = null,
        onAction: (() -> Unit)? = null
    ) {
        // Read once at first composition for the initial visibility; a later change of this local
        // does not reset it.
        val animationsEnabled = LocalAnimationsEnabled.current
        // Starts hidden only when animations are enabled; the effect below then sets it to true, and
        // the alpha animates from there.
        val visible = remember { mutableStateOf(!animationsEnabled) }
        // Fades the content in once it has entered the composition
        LaunchedEffect(Unit) { visible.value = true }
        // With animations disabled the first target is already 1, so the content shows at full
        // alpha with no fade.
        val contentAlpha = animateFloatAsState(
            if (visible.value) 1f else 0f,
            animationSpec = AnimationSpecs.standard(),
            label = "ds-empty"
        )
        // The alpha is set in graphicsLayer, so the fade changes drawing only and all children
        // stay in layout throughout.
        Column(
            modifier = modifier.fillMaxWidth().padding(SpacingScale.getSpacingD()).graphicsLayer { alpha = contentAlpha.value },
            verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            showLabelBadge(icon, null, Modifier, AppTheme.current().textColor, 56.dp
            )
            Text(
                text = title,
                modifier = Modifier.padding(top = SpacingScale.getSpacingC()),
                color = AppTheme.current().hintColor,
                textAlign = TextAlign.Center,
                style = getThemeColors().headline
            )
            if (message != null) {
                // The message is capped at 280dp wide so long text wraps into a readable block.
                Text(
                    text = message,
                    modifier = Modifier.widthIn(max = 280.dp),
                    color = AppTheme.current().textColor,
                    textAlign = TextAlign.Center,
                    style = getThemeColors().bodyEmphasis
                )
            }
            if (actionLabel != null && onAction != null) {
                actionButton(actionLabel, onAction, Modifier.padding(top = SpacingScale.getSpacingB()), ButtonVariant.Tonal)
            }
        }
    }

    /**
     * Returns the current theme's typography set.
     */
    fun getThemeColors() = AppTheme.current().typography

    /**
     * Error card with a red status icon, title and message that are announced together, and an
     * optional retry button.
     */
    @Composable
    fun ErrorState(
        message: String,
        modifier: Modifier = Modifier,
        onRetry: (() -> Unit)? = null,
        title: String
    ) {
        Column(
            modifier = modifier.fillMaxWidth().cardSurface().padding(SpacingScale.getSpacingD()),
            verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon, title and message are read out as one element
            Column(
                modifier = Modifier.semantics(mergeDescendants = true) { liveRegion = LiveRegionMode.Polite },
                verticalArrangement = Arrangement.spacedBy(SpacingScale.getSpacingC()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The blocked colour and the theme's statusIcon size.
                showLabelBadge(
                    AppIcons.errorIcon(),
                    null,
                    Modifier,
                    AppTheme.current().blockedColor,
                    AppTheme.current().sizes.statusIcon
                )
                Text(
                    text = title,
                    textAlign = TextAlign.Center,
                    style = AppTheme.current().typography.body
                )
                Text(
                    text = message,
                    color = AppTheme.current().textColor,
                    textAlign = TextAlign.Center,
                    style = AppTheme.current().typography.caption
                )
            }
            // Retry uses a fixed "Try again" label and is shown only when onRetry is given.
            if (onRetry != null) {
                actionButton("Try again", onRetry, Modifier.padding(top = SpacingScale.getSpacingC()), ButtonVariant.Tonal)
            }
        }
    }

    /** Tabular figures, merged into numbers so that their digits line up. */
    fun tabularStyle() = TextStyle(fontFeatureSettings = "tnum")
}

/**
 * Plain snackbar host; each message from the host state is shown with the default Snackbar.
 */
@Composable
fun SettingsHeader(state: SnackbarHostState, modifier: Modifier = Modifier) {
    SnackbarHost(hostState = state, modifier = modifier) { data ->
        Snackbar(snackbarData = data)
    }
}

/**
 * Decorative strip that splits a 56dp-wide box into equal columns, one per colour, and then
 * outlines the box.
 */
@Composable
fun ColorSwatchList(colors: List<Long>, borderColor: Color, modifier: Modifier = Modifier) {
    // Purely decorative, so it is hidden from accessibility services.
    Canvas(
        modifier = modifier
            .size(56.dp, Dimens.swatchHeight)
            .clearAndSetSemantics { }
    ) {
        // An empty list draws nothing at all, including the border.
        if (colors.isEmpty()) return@Canvas
        // Example: four colours in 56dp each get 14dp; Color(value) reads each Long as packed
        // ARGB.
        val swatchWidth = size.width / colors.size
        colors.forEachIndexed { index, value ->
            drawRect(
                color = Color(value),
                topLeft = Offset(swatchWidth * index, 0f),
                size = Size(swatchWidth, size.height)
            )
        }
        // The outline is drawn last so it stays on top of the swatch edges.
        drawRect(color = borderColor, style = Stroke(width = 1.dp.toPx()))
    }
}

/**
 * Settings row whose whole surface toggles the value, with a slight press scale and a haptic tap
 * on each change.
 */
@Composable
fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true
) {
    val view = LocalView.current
    // Shared between toggleable and the pressed-state collector so the scale follows the same
    // touches that change the value.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Disabled rows stay at scale 1 even when pressed.
    val pressedScale = if (pressed && enabled) 0.985f else 1f
    val scale by animateFloatAsState(
        targetValue = pressedScale,
        animationSpec = Motion.press(),
        label = "dsSwitchRow"
    )

    // graphicsLayer comes before clip and toggleable, so the press scale shrinks the ripple and
    // the clipped row together.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer {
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
                color = if (enabled) AppTheme.current().textPrimary else AppTheme.current().textSecondary,
                style = AppTheme.current().typography.body
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = AppTheme.current().textSecondary,
                    style = AppTheme.current().typography.caption
                )
            }
        }
        // The whole row handles toggling, so the switch itself only shows the state.
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

/**
 * Fixed bottom bar of up to five equal-width text tabs on a translucent surface with a hairline
 * top border.
 */
@Composable
fun TextChipRow(
    options: ArrayList<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = false
) {
    val view = LocalView.current
    // Options past the fifth are dropped; fewer than five make each tab wider, since each has
    // weight 1.
    val items = options.take(5)
    // A lambda taking a modifier, so the bar body is built once and all background and inset
    // modifiers are supplied at the call below.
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
                        .pressable(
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
                        color = if (isSelected) AppTheme.current().textPrimary else AppTheme.current().textSecondary,
                        style = AppTheme.current().typography.label
                    )
                }
            }
        }
    }

    // The bar is translucent.
    val background = AppTheme.current().surface.copy(alpha = 0.88f)
    // Background comes before navigationBarsPadding, so the translucent fill also extends under
    // the system navigation bar while the tabs sit above it.
    bar(
        modifier
            .fillMaxWidth()
            .background(background, RectangleShape)
            .then(
                Modifier.drawBehind {
                    // A 1dp black line at 8% alpha along the top edge separates the bar from the
                    // content above.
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

/**
 * Horizontally scrolling tabs with an animated colour and a centred underline for the selected
 * tab.
 */
@Composable
fun TabRow(
    tabs: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val view = LocalView.current
    // selectableGroup together with each tab's selected flag lets accessibility services treat the
    // row as one set of choices.
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .selectableGroup(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        tabs.forEachIndexed { index, label ->
            val isSelected = index == selectedIndex
            // The animation state belongs to the tab's position in the list, so reordering tabs
            // moves states with positions, not labels.
            val lineProgress by animateFloatAsState(
                targetValue = if (isSelected) 1f else 0f,
                animationSpec = Motion.tabLine(),
                label = "dsTabLine"
            )
            val textColor by animateColorAsState(
                targetValue = if (isSelected) AppTheme.current().textPrimary else AppTheme.current().textSecondary,
                animationSpec = Motion.colorTween(120),
                label = "dsTabColor"
            )
            Box(
                modifier = Modifier
                    .heightIn(min = Dimens.tabMinHeight)
                    .pressable(
                        onClick = {
                            if (!isSelected) {
                                // Only switching to a different tab ticks, while onSelect still
                                // runs on every tap, including the current tab.
                                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                            }
                            onSelect(index)
                        },
                        shape = AppShapes.tab,
                        role = Role.Tab
                    )
                    .semantics(mergeDescendants = false) {
                        selected = isSelected
                    }
                    .drawBehind {
                        // Underline that grows from the centre as the tab becomes selected.
                        val lineWidth = size.width * lineProgress
                        drawLine(
                            color = AppTheme.current().textPrimary,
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
                    style = AppTheme.current().typography.label.copy(
                        fontSize = AppTheme.current().typography.body.fontSize
                    )
                )
            }
        }
    }
}

/**
 * Back control made of an icon plus an optional short label, with a button role and a "Back" click
 * label.
 */
@Composable
fun backButtonRow(
    onBack: () -> Unit,
    label: String?,
    modifier: Modifier
) {
    Row(
        modifier = modifier
            .heightIn(min = RowDimens.touchTarget)
            .widthIn(min = Sizes.minTouchWidth)
            .clip(AppShapes.rounded())
            .clickable(
                onClickLabel = "Back",
                role = Role.Button,
                onClick = onBack
            )
            .padding(horizontal = Spacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is described only when there is no label; with a label the text carries the
        // description, so it is not read twice.
        showLabelBadge(
            AppIcons.getIcon("Back") ?: Icons.AutoMirrored.Filled.ArrowBack,
            if (label == null) "Back" else null,
            tint = AppTheme.current().accent
        )
        if (label != null) {
            // Long labels fall back to "Back"; the full label stays available to accessibility.
            Text(
                text = if (label.length <= 12) label else "Back",
                modifier = Modifier
                    .padding(start = Spacing.extraSmall)
                    .semantics { contentDescription = label },
                color = AppTheme.current().accent,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = getThemeColors().title
            )
        }
    }
}

/**
 * Draws one list row for showCacheChip; the click handling comes in through the modifier, and the
 * shared interaction source lets this function react to presses.
 */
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
    val colors = AppTheme.current()
    val isPressed by interactionSource.collectIsPressedAsState()
    val pressedColor = colors.pressedRow
    // Released rows use the press colour at alpha 0, not a plain transparent colour, so the fade
    // changes alpha only and keeps the hue.
    val targetColor = if (isPressed && enabled && highlightOnPress) pressedColor
    else pressedColor.copy(alpha = 0f)

    // Press and release use different specs, so the highlight can appear and clear at different
    // speeds.
    val backgroundColor by animateColorAsState(
        targetValue = targetColor,
        animationSpec = if (isPressed) Motion.pressDown else Motion.pressRelease,
        label = "ds-group-row"
    )

    // Destructive wins over disabled: a disabled destructive row stays in the danger colour.
    val titleColor = if (destructive) colors.danger
    else if (enabled) colors.textPrimary
    else colors.textSecondary

    // With a leading slot the divider starts after the leading content.
    val dividerInset = if (leading != null) Spacing.large + RowDimens.leadingSize + Spacing.medium else null

    // The divider inset is null without a leading slot and otherwise the large spacing plus the
    // leading size plus the medium gap, matching where the text starts.
    Row(
        modifier = modifier
            .optionalInset(dividerInset)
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
                    color = AppTheme.current().textSecondary,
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
        // A trailing slot replaces the chevron; showChevron only has an effect when trailing is
        // null.
        if (trailing != null) {
            Box(modifier = Modifier.padding(start = Spacing.medium)) {
                trailing()
            }
        } else if (showChevron) {
            showLabelBadge(
                chevronIcon(),
                null,
                Modifier.padding(start = Spacing.small),
                AppTheme.current().textSecondary,
                Spacing.medium + Spacing.tiny
            )
        }
    }
}

/**
 * Badge that is a plain dot when text is null, or a pill holding the text in a colour readable on
 * badgeColor.
 */
@Composable
fun labelText(
    text: String? = null,
    modifier: Modifier = Modifier,
    badgeColor: Color = AppTheme.current().accent
) {
    if (text == null) {
        Box(modifier.size(Sizes.indicator).background(badgeColor, CircleShape))
    } else {
        Text(
            text = text,
            modifier = modifier
                .drawBehind {
                    // A corner radius of half the height gives fully round ends at any text width;
                    // it is drawn before the padding, so it covers the padded box.
                    drawRoundRect(
                        color = badgeColor,
                        cornerRadius = CornerRadius(size.height / 2f)
                    )
                }
                .padding(horizontal = Spacing.small, vertical = Spacing.tiny),
            color = readableTextColor(badgeColor),
            style = AppTheme.current().typography.caption.merge(badgeTextStyle())
        )
    }
}

/**
 * Small indicator square filled with color at the alpha of the shared placeholder pulse; the alpha
 * is read while drawing.
 */
@Composable
fun gradientBox(color: Color, modifier: Modifier) {
    val pulse = rememberPlaceholderPulse()
    Box(
        modifier
            .size(Sizes.indicator)
            .drawBehind { drawRect(color = color, alpha = pulse.value) }
    )
}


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
    // Each kind maps to an icon and tint; SEG reuses the action icon and only changes the tint to
    // the error colour.
    val (icon, tint) = when (kind) {
        LabelKind.HEAD -> ThemeDefaults.headIcon() to AppTheme.current().primary
        LabelKind.INFO -> ThemeDefaults.infoIcon() to AppTheme.current().secondary
        LabelKind.ACTION -> ThemeDefaults.actionIcon() to AppTheme.current().tertiary
        LabelKind.SEG -> ThemeDefaults.actionIcon() to AppTheme.current().error
    }

    val isDark = AppTheme.current().isDark
    // Surface level clamped to 0..2; picks how strongly the background stands out
    val elevation = 1.coerceIn(0, 2)
    // The level is fixed at 1, so dark mode uses surfaceRaised and light mode uses surface.
    val background = when (elevation) {
        0 -> AppTheme.current().surface
        1 -> if (isDark) AppTheme.current().surfaceRaised else AppTheme.current().surface
        else -> if (isDark) {
            lerp(AppTheme.current().surfaceRaised, AppTheme.current().onSurface, 0.065f)
        } else {
            AppTheme.current().background
        }
    }
    // Both padding calls apply, so the horizontal inset is Spacing.LG plus the ItemDrawable
    // horizontal padding.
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
        showLabelBadge(icon, null, tint = tint)
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = AppTheme.current().onSurface,
            style = getThemeColors().label,
        )
        // The trailing action needs both text and a callback, and is always drawn as the selected
        // label style.
        if (trailingText != null && onTrailingClick != null) {
            ComposeHelpers.labelText(trailingText, onTrailingClick, selected = true)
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
    // Holds the last non-null value, so content still has something to draw while it fades out
    // after value turns null.
    val lastValue = remember { mutableStateOf(value) }
    // Written during composition, so the crossfade below already sees the newest value in this
    // same pass.
    if (value != null) {
        lastValue.value = value
    }
    // The crossfade is keyed only on null versus non-null; a change from one non-null value to
    // another recomposes content in place with no fade.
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
    // Owned here so the button's own press state drives the scale below.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // A default spring moves the scale between 1 and 0.97; disabled buttons never shrink.
    val scale by animateFloatAsState(
        targetValue = if (pressed && enabled) 0.97f else 1f,
        animationSpec = spring(),
        label = "dsBtn",
    )
    val view = LocalView.current
    // Padding is applied before graphicsLayer, so the press scale shrinks the button but not the
    // space around it.
    val scaledModifier = modifier
        .padding(horizontal = Spacing.LG)
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
    val disabledContainer = AppTheme.current().disabledContainer
    val disabledContent = AppTheme.current().disabledContent

    // Primary buttons also give haptic feedback on click
    val clickAction = if (variant == ButtonVariant.Primary) {
        // Remembered per onClick and view so the wrapping lambda stays the same across
        // recompositions; the haptic plays before onClick.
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
            Icon(icon, contentDescription = null)
        }
        Text(text)
        if (trailingText != null) {
            Text(trailingText)
        }
    }

    // Only Outline uses OutlinedButton with the narrower content padding; every other variant
    // shares the filled Button with the wide padding.
    when (variant) {
        ButtonVariant.Outline -> {
            OutlinedButton(
                onClick = clickAction,
                modifier = scaledModifier,
                enabled = enabled,
                shape = AppShapes.card(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AppTheme.current().primary,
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
            // Tonal is a light primary fill, Ghost has none; Danger gets the error-tinted colors.
            val colors = when (variant) {
                ButtonVariant.Primary -> ButtonDefaults.buttonColors(
                    containerColor = AppTheme.current().primary,
                    contentColor = AppTheme.current().background,
                    disabledContainerColor = disabledContainer,
                    disabledContentColor = disabledContent,
                )

                ButtonVariant.Secondary -> ButtonDefaults.buttonColors(
                    containerColor = AppTheme.current().primary.copy(alpha = 0.22f),
                    contentColor = AppTheme.current().onSurface,
                    disabledContainerColor = disabledContainer,
                    disabledContentColor = disabledContent,
                )

                ButtonVariant.Tonal -> ButtonDefaults.buttonColors(
                    containerColor = AppTheme.current().primary.copy(alpha = 0.16f),
                    contentColor = AppTheme.current().primary,
                    disabledContainerColor = disabledContainer,
                    disabledContentColor = disabledContent,
                )

                ButtonVariant.Ghost -> ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = AppTheme.current().primary,
                    disabledContainerColor = Color.Transparent,
                    disabledContentColor = disabledContent,
                )

                else -> ButtonDefaults.buttonColors(
                    containerColor = AppTheme.current().error.copy(alpha = 0.2f),
                    contentColor = fadeColor(AppTheme.current().error),
                    disabledContainerColor = disabledContainer,
                    disabledContentColor = disabledContent,
                )
            }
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

// Status, title, subtitle, chip, icon and sync helpers. They build on
// gradientBox, getThemeColors and groupRow, declared next to them.

/** One status line: refresh spinner (optional) + freshness text. */
@Composable
fun showUpdatedStatus(
    updatedAt: Long,
    modifier: Modifier = Modifier,
    threshold: Long = 600000L,
    showSpinner: Boolean,
    label: String = "Updated"
) {
    // Current time, refreshed whenever the timestamp changes.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on updatedAt: the clock is read again only when the timestamp changes, not as time
    // passes.
    LaunchedEffect(updatedAt) { now.longValue = System.currentTimeMillis() }

    // Fresh means a positive timestamp no older than threshold, which defaults to 600000 ms, or 10
    // minutes.
    val fresh: Boolean = updatedAt > 0L && now.longValue - updatedAt <= threshold

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(ListRow.itemSpacing + ListRow.spacingOffset),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showSpinner) {
            // The spinner is the pulsing gradientBox in the progress colour, not a rotating
            // indicator.
            gradientBox(AppTheme.current().progressColor, Modifier)
        }

        val tick = now.longValue
        val freshness: String = if (updatedAt <= 0L) {
            "Not updated yet"
        } else {
            val ago = if (updatedAt <= 0L) {
                "never"
            } else {
                // Time since the update in whole seconds; a timestamp later than the clock is
                // treated as 0 and reads as "just now".
                val sec = ((tick - updatedAt) / 1000L).coerceAtLeast(0L)
                when {
                    sec < 45L -> "just now"
                    sec < 90L -> "1 min ago"
                    // Minutes are rounded to the nearest whole: 100 s gives (100 + 30) / 60 = 2,
                    // "2 min ago".
                    sec < 45L * 60L -> "${(sec + 30L) / 60L} min ago"
                    sec < 90L * 60L -> "1 h ago"
                    // Hours are rounded the same way: 9600 s gives (9600 + 1800) / 3600 = 3, "3 h
                    // ago"; from 22 h up to 36 h it reads "yesterday".
                    sec < 22L * 3600L -> "${(sec + 1800L) / 3600L} h ago"
                    sec < 36L * 3600L -> "yesterday"
                    else -> "${(sec + 43200L) / 86400L} d ago"
                }
            }
            "$label $ago"
        }

        val scale = AppTheme.current().typography
        // Never-updated and fresh statuses share the title colour; only a positive timestamp older
        // than threshold switches to the accent colour.
        val statusColor: Color = if (fresh || updatedAt <= 0L) {
            AppTheme.current().titleColor
        } else {
            AppTheme.current().accentColor
        }

        Text(text = freshness, color = statusColor, style = scale.caption)
    }
}


fun getUpdatedAt(): Long = AppTheme.current().lastUpdated

/** Full-width header text. */
@Composable
fun showTitle(text: String, modifier: Modifier = Modifier) {
    val t = getThemeColors()
    // Top padding only: a title sits directly above its content with no bottom gap.
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(start = ListRow.horizontalPadding, top = ListRow.verticalPadding, end = ListRow.horizontalPadding),
        color = AppTheme.current().titleColor,
        style = t.headline,
    )
}

/** Current title text color. */
fun getTitleColor(): Color = AppTheme.current().titleColor

/** Full-width sub-header detail line. */
@Composable
fun showSubtitle(text: String, modifier: Modifier = Modifier, emphasized: Boolean = false) {
    val t = getThemeColors()
    // Bottom padding only, mirroring showTitle; the polite live region announces changed subtitle
    // text.
    Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(start = ListRow.horizontalPadding, end = ListRow.horizontalPadding, bottom = ListRow.verticalPadding)
            .semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Polite },
        color = AppTheme.current().titleColor,
        style = t.subtitle,
    )
}

/** Linearizes one sRGB channel (0..1) for the WCAG luminance formula. */
fun linearizeChannel(channel: Float): Double {
    val c = channel.toDouble()
    // Example: 0.5 becomes ((0.5 + 0.055) / 1.055)^2.4 ≈ 0.214; inputs at or below 0.03928 are
    // just divided by 12.92.
    return if (c <= 0.03928) c / 12.92 else Math.pow((c + 0.055) / 1.055, 2.4)
}

/** WCAG 2.x relative luminance of a color; 0..1, dark is low. */
fun relativeLuminance(color: Color): Double {
    // Weights 0.2126, 0.7152 and 0.0722 add to 1, so white gives 1.0 and black 0.0; green counts
    // most.
    val red = linearizeChannel(color.red) * 0.2126
    val redGreen = linearizeChannel(color.green) * 0.7152 + red
    return linearizeChannel(color.blue) * 0.0722 + redGreen
}

/** The list row: title, subtitle, leading and trailing slots, clickable with a button role when [onClick] is set. */
@Composable
fun showCacheChip(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    leading: (@Composable () -> Unit)? = null,
    value: String? = null,
    valueColor: Color = AppTheme.current().titleColor,
    trailing: (@Composable () -> Unit)? = null,
    showChevron: Boolean = false,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    destructive: Boolean = false,
    maxLines: Int = Int.MAX_VALUE
) {
    // One source is shared with groupRow, which reads its pressed state to tint the background.
    val interactionSource = remember { MutableInteractionSource() }
    val measuredModifier = modifier.then(
        if (onClick != null) {
            // indication is null, so the only press feedback is groupRow's animated background; a
            // row without onClick gets no click handling and no highlight.
            Modifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
        } else Modifier
    )

    // The chevron is passed on only for clickable rows.
    groupRow(
        measuredModifier,
        interactionSource,
        onClick != null,
        title,
        subtitle,
        leading,
        value,
        valueColor,
        trailing,
        showChevron && onClick != null,
        enabled,
        destructive,
        maxLines
    )
}

/** Icon drawn at a fixed size with the given tint. */
@Composable
fun showLabelBadge(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = AppTheme.current().iconColor,
    size: Dp = Dimens.iconSize
) {
    Icon(imageVector = icon, contentDescription = contentDescription, modifier = modifier.size(size), tint = tint)
}

/** The haptics setting of the app theme; true when it cannot be read. */
fun isHapticsEnabled(): Boolean = runCatching {
    // runCatching turns any failure reading the settings into true, so haptics stay on when the
    // theme cannot supply the flag.
    AppTheme.current().settings.hapticsEnabled
}.getOrDefault(true)
