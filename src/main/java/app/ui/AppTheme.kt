/*
 * Provides the app's design-system theme and the Compose building blocks that draw with it.
 * AppTheme keeps the active ThemeState in one Compose mutable state, and every helper here reads
 * it through AppTheme.current() while composing or drawing, so applying new theme JSON recomposes
 * and redraws them. ProvideAppTheme loads the saved theme on composition and on each resume, turns
 * it into a Material colour scheme, shapes and typography, and keeps the system bar icons matched
 * to light or dark. Material defaults read below it, such as ConfirmationDialog's button colours
 * and shape, come from that scheme. Clickable pieces share the pressable modifier, and
 * ExpandableDropdown is built on DsTextField.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.view.HapticFeedbackConstants
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Shapes
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.ui.ComposeHelpers.getThemeColors
import kotlinx.coroutines.delay

object AppTheme {
    /**
     * Starts as ThemeState.Dark and stays so until applyJson writes a parsed theme. Because this
     * is snapshot state, any composition or draw block that reads it through current() is
     * invalidated when it changes.
     */
    private val state = mutableStateOf(ThemeState.Dark)

    /** The current theme; composables that read it recompose when it changes. */
    fun current(): ThemeState = state.value

    /** Applies a saved theme JSON; null or unreadable text keeps the current theme. */
    @JvmStatic
    fun applyJson(json: String?) {
        // The write happens only when parsing yields a theme, so a bad payload never resets the
        // theme to a default. Each successful write invalidates every reader of current(), even
        // when the new value equals the old one in content.
        ThemeState.fromJson(json)?.let { state.value = it }
    }

    // The current theme and its parts, read through the object under the names the Insights
    // screens use.
    val colors: ThemeState get() = current()
    /**
     * The function and the property above return the same object; both re-read the state on each
     * call rather than caching it.
     */
    fun colors(): ThemeState = current()
    val typography: TypographyScale get() = current().typography
    /**
     * Returns the same TypographyScale as typography.
     */
    val themeColors: TypographyScale get() = current().typography
    /**
     * Each getter below reads the state again through current(), so a value read during
     * composition subscribes the caller to theme changes, while a value stored in a plain field
     * goes stale.
     */
    val text: Color get() = current().text
    val muted: Color get() = current().muted
    val accent: Color get() = current().accent
    val surface: Color get() = current().surface
    val surfaceVariant: Color get() = current().surfaceVariant
    val raised: Color get() = current().raised
    val isDark: Boolean get() = current().isDark
    val up: Color get() = current().up
    val down: Color get() = current().down
    val warn: Color get() = current().warn
    val line: Color get() = current().line
    val series: List<Color> get() = current().series

/**
 * Screen scaffold: [trailingHeader] fills the screen below a header bar, with a large title
 * under the bar that collapses while the body scrolls. With a large font scale only the
 * bar title is shown.
 */
@Composable
fun DrawProgressSection(
    text: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    subtitle: String? = null,
    contentBelow: @Composable RowScope.() -> Unit = {},
    content: (@Composable () -> Unit)? = null,
    applySystemBarsInsets: Boolean = false,
    trailingHeader: @Composable (PaddingValues) -> Unit,
) {
    val density = LocalDensity.current
    // At a font scale of 1.5 or more the large title is not composed at all, the bar title is
    // fully opaque and carries the heading semantics, and no space is reserved for the large
    // title.
    val isLargeFontScale = LocalConfiguration.current.fontScale >= 1.5f
    // Scroll distance over which the large title collapses into the bar title
    val collapseRangePx = with(density) { 56.dp.toPx() }
    // Accumulated scroll in pixels, always 0 or below: 0 means fully expanded. It is not bounded
    // below, so the readers clamp it.
    val headerOffset = remember { mutableFloatStateOf(0f) }
    // Measured height of the large-title column in pixels; it is 0 until the first measurement, so
    // on the very first frame the body starts right below the bar.
    val labelRowHeight = remember { mutableFloatStateOf(0f) }
    // Remembered so the same connection object keeps receiving scroll events across
    // recompositions.
    val scrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Scrolling the body toward its end consumes negative y, so the offset falls;
                // scrolling back adds positive y, and the cap keeps it from rising above 0. For
                // example, consumed -30 then +50 from 0 gives -30 and then 0, not +20.
                headerOffset.floatValue = (headerOffset.floatValue + consumed.y).coerceAtMost(0f)
                // Returning zero only observes the scroll and leaves all remaining scroll to
                // parents.
                return Offset.Zero
            }
        }
    }
    // The status bar height is added only when the caller asks for it; otherwise the header starts
    // at the top of this composable.
    val insetTop = if (applySystemBarsInsets) {
        with(LocalDensity.current) { WindowInsets.statusBars.getTop(this).toDp() }
    } else 0.dp
    val barHeight = HeaderDefaults.BarHeight
    val horizontalPadding = HeaderDefaults.horizontalPadding()
    val surfaceLevel = LocalSurfaceLevel.current
    val isDark = AppTheme.current().isDark
    // Deeper surface levels use a different background in dark themes
    val backgroundColor = when (surfaceLevel.coerceIn(0, 2)) {
        0 -> AppTheme.current().background
        1 -> if (!isDark) AppTheme.current().background else AppTheme.current().surface
        else -> if (isDark) AppTheme.current().surfaceRaised else AppTheme.current().surface
    }
    // headerTop is where the large title starts; contentTop adds the title's measured height
    // unless the large title is hidden.
    val headerTop = insetTop + barHeight
    // labelRowHeight is read during composition, so when onSizeChanged stores the measured height
    // the scaffold recomposes and the body padding grows to match.
    val contentTop = headerTop + if (isLargeFontScale) 0.dp else with(density) { labelRowHeight.floatValue.toDp() }

    Box(modifier.fillMaxSize().background(backgroundColor)) {
        // nestedScroll on this wrapper lets scrollable content inside trailingHeader report scroll
        // deltas to scrollConnection.
        Box(Modifier.fillMaxSize().nestedScroll(scrollConnection)) {
            // The body gets only a top padding and must apply it itself. It is the first child of
            // the Box, so the large title and the bar drawn after it sit on top of it.
            trailingHeader(PaddingValues(top = contentTop))
        }

        // Large title below the bar; fades and slides away as the body scrolls
        if (!isLargeFontScale) {
            // Placed below the bar by headerTop. onSizeChanged comes after that padding, so the
            // stored height covers the title plus its horizontal and bottom padding but not
            // headerTop.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = headerTop)
                    .onSizeChanged { labelRowHeight.floatValue = it.height.toFloat() }
                    .graphicsLayer {
                        // Slides the title up with the scroll, never past its own height: with a
                        // height of 100px and an offset of -150px the translation is -100px.
                        translationY = headerOffset.floatValue.coerceAtLeast(-labelRowHeight.floatValue)
                        // Fraction of the collapse range scrolled. With a range of 147px (56dp at
                        // density 2.625), an offset of -73.5px gives alpha 0.5, and -147px or less
                        // gives 0.
                        alpha = 1f - (-headerOffset.floatValue / collapseRangePx).coerceIn(0f, 1f)
                    }
                    .padding(horizontal = horizontalPadding)
                    .padding(bottom = Spacing.small)
            ) {
                // The large title carries heading semantics while it is shown; the bar title's own
                // semantics are cleared in that case, so screen readers hear the title once.
                Text(
                    text,
                    Modifier.semantics(mergeDescendants = false) { heading() },
                    color = AppTheme.current().textPrimary,
                    style = getThemeColors().largeTitle,
                )
            }
        }

        // Read during composition and captured by the draw lambda below.
        val dividerColor = AppTheme.current().divider
        // drawBehind comes before the inset padding, so the bar background and divider also cover
        // the status bar area, while the bar's children sit below the inset and are at least
        // barHeight tall.
        Box(
            Modifier
                .fillMaxWidth()
                .drawBehind {
                    // Same collapse fraction as the large title uses, so the bar fills in exactly
                    // as the large title fades. In large-font mode it is 1, so the bar is always
                    // opaque with its divider.
                    val collapsed = if (isLargeFontScale) 1f
                    else (-headerOffset.floatValue / collapseRangePx).coerceIn(0f, 1f)
                    // At rest the fraction is 0 and the bar is transparent, leaving the large
                    // title visible through it.
                    drawRect(backgroundColor.copy(alpha = collapsed))
                    // Divider along the bar's bottom edge, fading in with the same fraction.
                    drawLine(
                        dividerColor.copy(alpha = collapsed),
                        Offset(0f, size.height),
                        Offset(size.width, size.height),
                    )
                }
                .padding(top = insetTop)
                .heightIn(min = barHeight)
        ) {
            // Without onBack the start of the bar stays empty.
            if (onBack != null) {
                backButtonRow(onBack, subtitle, Modifier.align(Alignment.CenterStart))
            }

            // Bar title; only announced to accessibility when the large title is hidden
            Text(
                text,
                Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 96.dp)
                    .graphicsLayer {
                        // The bar title fades in as the large title fades out. With the large
                        // title shown, its semantics are cleared so it is not announced twice. The
                        // 96dp horizontal padding keeps it out of the outer 96dp on each side
                        // where the start and end rows are placed.
                        alpha = if (isLargeFontScale) 1f
                        else (-headerOffset.floatValue / collapseRangePx).coerceIn(0f, 1f)
                    }
                    .then(
                        if (isLargeFontScale) Modifier.semantics(mergeDescendants = false) { heading() }
                        else Modifier.clearAndSetSemantics {}
                    ),
                color = AppTheme.current().textPrimary,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = getThemeColors().title,
            )

            // Aligned to the end of the bar, so whatever contentBelow emits appears there.
            Row(
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = Spacing.medium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                contentBelow()
            }
        }
    }
}

/**
 * Returns a phase animating 0→1 linearly and restarting every [durationMs], scaled by the
 * motion speed setting. When reduced effects are enabled returns a fixed 0f.
 */
@Composable
fun rememberProgressAnimation(durationMs: Int): State<Float> {
    // The returned state is never changed, so callers read a constant 0 phase.
    if (RenderParams.shouldReduceEffects()) {
        return remember { mutableFloatStateOf(0f) }
    }
    var effectiveDuration = durationMs
    // Speed divides the duration: a higher speed gives a shorter cycle.
    val speed = AppTheme.current().motion.speed
    if (speed != 1.0f) {
        // The speed is clamped to 0.5..2 first. For durationMs 1000: speed 2 gives 500, speed 4 is
        // clamped to 2 and also gives 500, speed 0.25 is clamped to 0.5 and gives 2000.
        effectiveDuration = (durationMs / speed.coerceIn(0.5f, 2.0f)).toInt()
        // Keeps the tween at least 1ms long after the division. When speed is exactly 1 this
        // branch is skipped and durationMs is passed through unchanged.
        if (effectiveDuration < 1) {
            effectiveDuration = 1
        }
    }
    // Restart mode jumps from 1 straight back to 0 at the end of each cycle instead of reversing.
    return rememberInfiniteTransition(label = "ds-phase").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(durationMillis = effectiveDuration, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "ds-p",
    )
}

/** Icon centred on a clipped square filled with [zOrder]. */
@Composable
fun ProgressBackground(
    background: ImageVector,
    modifier: Modifier = Modifier,
    zOrder: Color,
) {
    // The square is HeaderDefaults.IconSize on each side, clipped to a ContinuousCornerShape built
    // from the theme's small shape, and filled with zOrder.
    Box(
        modifier
            .size(HeaderDefaults.IconSize)
            .clip(ContinuousCornerShape(AppTheme.current().shapes.small))
            .background(zOrder),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is Spacing.large smaller than the square and centred, so it is inset by half of
        // Spacing.large on each side.
        showLabelBadge(
            background,
            null,
            tint = Color.Unspecified,
            size = HeaderDefaults.IconSize - Spacing.large,
        )
    }
}

/** Clamps [value] to 0..1; NaN becomes 0. */
fun clampProgress(value: Float): Float =
    if (!value.isNaN()) value.coerceIn(0f, 1f) else 0f

/**
 * Provides the design-system theme to the composition tree.
 *
 * Builds the Material color scheme, shapes and typography from the current
 * theme state and keeps the system bar appearance in sync with it.
 */
@Composable
fun ProvideAppTheme(themeOverride: ThemeOverride? = null, content: @Composable () -> Unit) {
    // The Context of the hosting composition.
    val ctx = LocalContext.current
    // Stored once, on the first run that finds it null, and as the application context so it does
    // not hold onto an Activity.
    if (ComposeHelpers.appContext == null) ComposeHelpers.appContext = ctx.applicationContext
    // Runs on every composition of this function, not just the first, before the theme is read
    // below.
    ThemeSync.INSTANCE.loadSavedTheme(ctx)

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets a fresh observer and the old one is removed.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Reloads the saved theme each time the owner resumes.
                ThemeSync.INSTANCE.loadSavedTheme(ctx)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when this leaves composition stops the owner's lifecycle from
        // keeping it alive.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val themeState = AppTheme.current()
    val view = LocalView.current

    // SideEffect runs after every successful composition, so the bar appearance follows each theme
    // change.
    SideEffect {
        // Nothing is changed when the view's context is not itself an Activity; a context wrapper
        // fails the as? cast.
        val w = (view.context as? Activity)?.window ?: return@SideEffect
        // Light bar appearance means dark system icons, chosen for light themes.
        val useLightBars = !themeState.isDark

        val appearance = WindowInsetsControllerCompat(w, view)
        appearance.isAppearanceLightStatusBars = useLightBars
        appearance.isAppearanceLightNavigationBars = useLightBars
    }

    val theme = AppTheme.current()
    val settings = theme.settings
    // Both schemes map the same roles from the theme. They differ only in the constant
    // errorContainer and in the default scrim, which is more opaque in the dark scheme. The
    // onPrimary and scrim overrides, when set in settings, replace the defaults in both.
    val designColors = if (theme.isDark) {
        darkColorScheme(
            primary = AppTheme.current().primary,
            onPrimary = settings.onPrimaryOverride?.let { Color(it) } ?: AppTheme.current().background,
            secondary = AppTheme.current().secondary,
            onSecondary = AppTheme.current().background,
            background = AppTheme.current().background,
            onBackground = AppTheme.current().onBackground,
            surface = AppTheme.current().surface,
            onSurface = AppTheme.current().onBackground,
            surfaceVariant = AppTheme.current().surfaceVariant,
            onSurfaceVariant = AppTheme.current().onSurfaceVariant,
            error = AppTheme.current().error,
            onError = AppTheme.current().background,
            primaryContainer = AppTheme.current().primaryContainer,
            onPrimaryContainer = AppTheme.current().onBackground,
            surfaceContainer = AppTheme.current().surface,
            surfaceContainerHigh = AppTheme.current().surfaceVariant,
            secondaryContainer = AppTheme.current().primaryContainer,
            onSecondaryContainer = AppTheme.current().onBackground,
            outline = theme.outline,
            outlineVariant = AppTheme.current().outlineVariant,
            surfaceContainerHighest = theme.surfaceHighest,
            surfaceContainerLow = AppTheme.current().surface,
            errorContainer = Color(0xFF4A1F28),
            onErrorContainer = AppTheme.current().onBackground,
            scrim = settings.scrimOverride?.let { Color(it) } ?: Color(0xCC000000),
        )
    } else {
        lightColorScheme(
            primary = AppTheme.current().primary,
            onPrimary = settings.onPrimaryOverride?.let { Color(it) } ?: AppTheme.current().background,
            secondary = AppTheme.current().secondary,
            onSecondary = AppTheme.current().background,
            background = AppTheme.current().background,
            onBackground = AppTheme.current().onBackground,
            surface = AppTheme.current().surface,
            onSurface = AppTheme.current().onBackground,
            surfaceVariant = AppTheme.current().surfaceVariant,
            onSurfaceVariant = AppTheme.current().onSurfaceVariant,
            error = AppTheme.current().error,
            onError = AppTheme.current().background,
            primaryContainer = AppTheme.current().primaryContainer,
            onPrimaryContainer = AppTheme.current().onBackground,
            surfaceContainer = AppTheme.current().surface,
            surfaceContainerHigh = AppTheme.current().surfaceVariant,
            secondaryContainer = AppTheme.current().primaryContainer,
            onSecondaryContainer = AppTheme.current().onBackground,
            outline = theme.outline,
            outlineVariant = AppTheme.current().outlineVariant,
            surfaceContainerHighest = theme.surfaceHighest,
            surfaceContainerLow = AppTheme.current().surface,
            errorContainer = Color(0xFFF6D5D1),
            onErrorContainer = AppTheme.current().onBackground,
            scrim = settings.scrimOverride?.let { Color(it) } ?: Color(0x99000000),
        )
    }
    // large and extraLarge both use the theme's largeShape; the smaller three come from AppShapes.
    val shapes = Shapes(
        extraSmall = AppShapes.extraSmall,
        small = AppShapes.small,
        medium = AppShapes.medium,
        large = AppTheme.current().shapes.largeShape,
        extraLarge = AppTheme.current().shapes.largeShape,
    )
    // Several Material roles share one theme style; labelLarge and labelMedium reuse the label
    // style with fixed sizes of 14sp/20sp and 12sp/16sp.
    val typography = Typography(
        displayLarge = AppTheme.current().typography.display,
        displayMedium = AppTheme.current().typography.display,
        displaySmall = AppTheme.current().typography.title,
        headlineLarge = AppTheme.current().typography.title,
        headlineMedium = AppTheme.current().typography.title,
        headlineSmall = AppTheme.current().typography.heading,
        titleLarge = AppTheme.current().typography.title,
        titleMedium = AppTheme.current().typography.heading,
        titleSmall = AppTheme.current().typography.label,
        bodyLarge = AppTheme.current().typography.body,
        bodyMedium = AppTheme.current().typography.body,
        bodySmall = AppTheme.current().typography.bodySmall,
        labelLarge = AppTheme.current().typography.label.copy(fontSize = 14.sp, lineHeight = 20.sp),
        labelMedium = AppTheme.current().typography.label.copy(fontSize = 12.sp, lineHeight = 16.sp),
        labelSmall = AppTheme.current().typography.caption,
    )

    // Material components below take their colours, shapes and type from the values built above.
    MaterialTheme(colorScheme = designColors, shapes = shapes, typography = typography) {
        // Text with no colour of its own reads on the background, as under a Material surface.
        CompositionLocalProvider(LocalContentColor provides theme.onBackground, content = content)
    }
}

/** Full-width card surface, optionally clickable with a press scaling effect. */
@Composable
fun ClickableCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape is used for the press clip and for the card background, so the ripple and the
    // surface have the same outline.
    val shape: Shape = AppShapes.medium

    var cardModifier = modifier.fillMaxWidth()
    // Without onClick the card has no click handling, ripple or button semantics.
    if (onClick != null) {
        // 0.985 shrinks the pressed card to 98.5% of its size.
        cardModifier = cardModifier.pressable(
            onClick = onClick,
            shape = shape,
            pressedScale = 0.985f,
        )
    }

    // pressable comes before the clip and background, so its scale layer scales the whole card,
    // surface included. composed reads the theme surface in a composition context.
    Column(
        modifier = cardModifier
            .composed { Modifier.clip(shape).background(AppTheme.current().surface, shape) }
            .padding(horizontal = Spacing.large, vertical = Spacing.medium),
    ) {
        // Content with no colour of its own uses onBackground on the card.
        CompositionLocalProvider(LocalContentColor provides AppTheme.current().onBackground) {
            content()
        }
    }
}

/** Icon matching the active icon theme. */
fun themedIcon(): ImageVector =
    AppIcons.standardIcon

/** Selectable capsule chip with an optional color dot and a check icon when selected. */
@Composable
fun Chip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    dotColor: Color? = null,
    showCheck: Boolean = true,
    contentDescription: String? = null,
) {
    // Used for the haptic tick on tap.
    val view = LocalView.current
    val baseColor: Color
    val alpha: Float
    // Selected chips use primary at 24% alpha; unselected ones use surfaceVariant at 50%.
    if (selected) {
        baseColor = AppTheme.current().primary
        alpha = 0.24f
    } else {
        baseColor = AppTheme.current().surfaceVariant
        alpha = 0.5f
    }
    // Background and edge colours both animate over AppMotion.standard(120) when selection
    // changes.
    val backgroundColor = animateColorAsState(baseColor.copy(alpha = alpha), AppMotion.standard(120), label = "dsChipBg")
    val edgeColor = animateColorAsState(
        if (selected) AppTheme.current().primary else AppTheme.current().outlineVariant,
        AppMotion.standard(120),
        label = "dsChipEdge",
    )

    // The layout step measures the child and reports its exact size, placing it at the origin;
    // minimumInteractiveComponentSize then enlarges the touch target to Material's 48dp minimum
    // without enlarging the drawn chip.
    Box(
        modifier = modifier
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                layout(placeable.width, placeable.height) { placeable.place(0, 0) }
            }
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Height is at least Dimens.chipMinHeight and grows with the content.
        Row(
            modifier = Modifier
                .heightIn(min = Dimens.chipMinHeight)
                .drawBehind {
                    // A corner radius of half the height gives fully round capsule ends at any
                    // height.
                    val radius = CornerRadius(size.height / 2f)
                    drawRoundRect(color = backgroundColor.value, cornerRadius = radius)
                    // 1dp edge stroke drawn over the fill.
                    drawRoundRect(color = edgeColor.value, cornerRadius = radius, style = Stroke(width = 1.dp.toPx()))
                }
                .pressable(
                    onClick = {
                        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        onClick()
                    },
                    enabled = true,
                    shape = AppShapes.small,
                    role = Role.RadioButton,
                )
                .semantics {
                    // Selection is exposed to accessibility together with the RadioButton role set
                    // on the click.
                    this.selected = selected
                    // Without a description, the label text is what accessibility reads.
                    if (contentDescription != null) this.contentDescription = contentDescription
                }
                .padding(horizontal = Spacing.medium, vertical = Spacing.small),
            horizontalArrangement = Arrangement.spacedBy(Spacing.extraSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A dot, when given, is shown whether or not the chip is selected.
            if (dotColor != null) {
                Box(modifier = Modifier.size(Dimens.dotSize).background(dotColor, CircleShape))
            }
            // The check icon appears only for a selected chip without a dot, so a chip never shows
            // both.
            if (selected && dotColor == null) {
                showLabelBadge(
                    AppIcons.check,
                    null,
                    tint = AppTheme.current().primary,
                    size = Dimens.iconSize - Spacing.extraSmall,
                )
            }
            // Selected labels are bold, others semibold; softWrap false keeps a long label on one
            // line.
            Text(
                style = AppTheme.current().typography.label,
                text = label,
                color = AppTheme.current().onBackground,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/** Surface color for the given fraction, which becomes its alpha. */
fun dimmedSurfaceColor(fraction: Float): Color =
    // The fraction becomes the alpha directly; 0.3 gives surfaceVariant at 30% opacity.
    AppTheme.current().surfaceVariant.copy(alpha = fraction)

/** Wrapping row that lays out chips with small spacing. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChipFlowRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // animateContentSize animates height changes when chips are added or removed and rows wrap
    // differently.
    FlowRow(
        modifier = modifier.animateContentSize(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.small),
    ) {
        content()
    }
}

/** Appends an inset modifier element with an optional inset size. */
fun Modifier.optionalInset(inset: Dp? = null): Modifier = this.then(InsetModifierElement(inset, true))

/** Horizontally scrolling row whose edges fade out while more content can be scrolled in. */
@Composable
fun ThemedContainer(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // The scroll state drives both the scrolling and which edge fades are drawn.
    val scrollState = rememberScrollState()
    // Offscreen compositing makes the DstIn masks below act only on this row's own pixels; without
    // it they would also erase whatever is drawn behind the row.
    Row(
        modifier = modifier
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                // Content is drawn first so the gradients can mask it.
                drawContent()
                // Each fade is 24dp wide.
                val fade = 24.dp.toPx()
                // DstIn keeps the content scaled by the brush alpha, so the transparent-to-black
                // gradient hides the leftmost 24dp; it is drawn only after scrolling away from the
                // start.
                if (scrollState.canScrollBackward) {
                    drawRect(
                        brush = Brush.horizontalGradient(listOf(Color.Transparent, Color.Black), startX = 0f, endX = fade),
                        blendMode = BlendMode.DstIn,
                    )
                }
                // Mirror mask at the right edge, drawn only while more content lies beyond it.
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
 * Takes the first letter or digit after trimming and uppercases it: "  42abc" gives "4", "-éclair"
 * gives "É", and "" or "!!" gives "#".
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
    // The half-expanded state is skipped when Medium is not among the detents; an empty set counts
    // as both detents. setOf(Large) skips it; emptySet() keeps it.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = SheetDetent.Medium !in detents.ifEmpty { setOf(SheetDetent.Medium, SheetDetent.Large) },
    )
    val view = LocalView.current
    // Holds the last value for which feedback was given; it starts at the initial value, so
    // opening the sheet gives no tick.
    val lastValue = remember { mutableStateOf(sheetState.currentValue) }
    // Relaunched on each change of the sheet value; the tick fires only when the value differs
    // from the one last recorded.
    LaunchedEffect(sheetState.currentValue) {
        if (lastValue.value != sheetState.currentValue) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            lastValue.value = sheetState.currentValue
        }
    }
    // A scrim override from settings wins; otherwise black at 60% alpha in dark themes and 40% in
    // light ones.
    val scrimColor = AppTheme.current().settings.scrimOverride?.let { Color(it) }
        ?: Color.Black.copy(alpha = if (AppTheme.current().isDark) 0.6f else 0.4f)
    val isDark = AppTheme.current().isDark
    // Elevation level of the sheet surface, clamped to 0..2.
    val containerColor = when (1.coerceIn(0, 2)) {
        0 -> AppTheme.current().background
        // The level is fixed at 1, so this branch is the one taken: light themes get background
        // and dark themes get surface.
        1 -> if (!isDark) AppTheme.current().background else AppTheme.current().surface
        else -> if (isDark) AppTheme.current().surfaceElevated else AppTheme.current().surface
    }
    // Default colour for sheet content.
    val contentColor = AppTheme.current().textPrimary
    // Compares exactly, case included; any other value uses the theme's sheet shape.
    val shape: Shape = if (AppTheme.current().settings.cornerStyle == "continuous") {
        ContinuousCornerShape(AppTheme.current().shapes.sheetRadius)
    } else {
        AppTheme.current().shapes.sheet
    }
    // Zero tonal elevation keeps Material from tinting containerColor, so the sheet shows exactly
    // the colour chosen above.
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
fun isPhosphorTheme(): Boolean = AppTheme.current().settings.agentStyle == "phosphor"

/**
 * Themed alert dialog with a confirm button, an optional dismiss button, and a body made of an
 * optional message followed by optional custom content.
 */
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
    // Tapping outside or pressing back calls onDismiss, the same callback as the dismiss button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // Destructive actions show the confirm label in the scheme's error colour instead
                // of primary.
                Text(
                    confirmText,
                    color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
            }
        },
        modifier = Modifier.composed {
            // Entry animation from 94% scale up to full size.
            val scale = remember { Animatable(0.94f) }
            // Keyed on Unit, so it runs once each time the dialog enters composition.
            LaunchedEffect(Unit) { scale.animateTo(1f) }
            // Reading scale.value inside the graphicsLayer block updates only the layer on each
            // frame, without recomposing.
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
                // The text slot is passed only when a message or content exists; with neither, the
                // dialog shows just title and buttons.
                Column {
                    // The message is placed above any custom content.
                    if (message != null) Text(message)
                    // Content runs in the Column's scope, matching its ColumnScope receiver.
                    content?.invoke(this)
                }
            }
        } else null,
        shape = MaterialTheme.shapes.extraLarge,
        containerColor = AppTheme.current().surface,
        titleContentColor = AppTheme.current().textPrimary,
        textContentColor = AppTheme.current().textSecondary,
    )
}

/** Clickable that shrinks slightly while pressed. */
@OptIn(ExperimentalFoundationApi::class)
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
    // The same interaction source goes to combinedClickable, so collecting its pressed state sees
    // this clickable's presses.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // A disabled element never shrinks; with the default 0.97, an enabled one animates to 97%
    // while pressed and back to full size on release.
    val scale by animateFloatAsState(if (pressed && enabled) pressedScale else 1f)
    // The scale layer is outermost, so the clip and the ripple inside it scale together; clipping
    // to shape keeps the ripple inside the outline.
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
    // Spans the width minus inset on each side: an inset of 16dp in a 360dp-wide parent gives a
    // 328dp line, HairlineThickness high, in outline at 60% alpha.
    Box(
        modifier
            .fillMaxWidth()
            .padding(horizontal = inset)
            .height(HairlineThickness)
            .background(AppTheme.current().outline.copy(alpha = 0.6f), RectangleShape),
    )
}

/**
 * Animates size changes of this element with the spec from Animation.sizeSpec().
 */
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
    // Menu open state; it is local, so it resets when the dropdown leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // The chevron turns 180° while the menu is open.
    val chevronRotation by animateFloatAsState(if (expanded) 180f else 0f, Animation.floatSpec(), label = "dsDropChev")
    val view = LocalView.current
    // Box lets the overlay and the menu stack over the text field.
    Box(modifier = modifier) {
        // onValueChange ignores input, so the shown text only changes through value and
        // onSelected. With readOnly true the clear button stays hidden, leaving the chevron in the
        // trailing slot; with readOnly false and a non-empty value, DsTextField shows its clear
        // button instead of the chevron.
        DsTextField(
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
            supportingText = supportingText,
            isError = false,
        )
        // Transparent layer over the field that opens the menu.
        Box(
            Modifier
                .matchParentSize()
                .padding(bottom = if (supportingText != null) AppTheme.current().spacing.helperText else 0.dp)
                .clip(AppShapes.medium)
                .pressable(
                    onClick = { expanded = true },
                    enabled = true,
                    shape = AppShapes.medium,
                    role = Role.DropdownList,
                )
                .semantics {
                    // The overlay carries the semantics: the label as the description and the
                    // formatted value as its state.
                    contentDescription = label
                    // Shows the same formatted text the field displays.
                    stateDescription = labelFormatter(value)
                },
        )
        // Opens anchored to the Box, at least 200dp wide.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.widthIn(min = 200.dp),
            shape = menuShape(),
            containerColor = menuContainerColor(),
            tonalElevation = 0.dp,
        ) {
            // Every option equal to value gets the check, duplicates included. Selecting gives a
            // haptic tick, reports the raw option and closes the menu.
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
    // Elements start Spacing.medium below their resting position.
    val offset = Spacing.medium
    // 40ms per index, capped at 250ms: index 3 waits 120ms, index 7 would wait 280ms and is capped
    // to 250ms. A negative index gives a negative delay, which delay treats as no wait.
    val delayMillis = (index * 40L).coerceAtMost(250L)
    return composed {
        // Remembered per composed instance, so each element animates once when it enters
        // composition.
        var shown by remember { mutableStateOf(false) }
        // Keyed on Unit, so the delay runs only once for each element.
        LaunchedEffect(Unit) {
            delay(delayMillis)
            shown = true
        }
        // Moves from 0 to 1 with the default animation spec once shown is set.
        val progress by animateFloatAsState(if (shown) 1f else 0f)
        Modifier.graphicsLayer {
            alpha = progress
            // Translation shrinks to 0 as progress reaches 1, so the element slides up into place
            // while fading in.
            translationY = (1f - progress) * offset.toPx()
        }
    }
}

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
    color: Color = AppTheme.current().contentColor,
    checked: Boolean = false,
    text: String? = null,
    content: (@Composable () -> Unit)? = null,
    icon: ImageVector? = null,
) {
    // A disabled button ignores color and uses the theme's disabled colour at 70% alpha.
    val tint = if (enabled) color else AppTheme.current().disabledColor.copy(alpha = 0.7f)
    // The checked backdrop is the highlight colour at 22% alpha in a circle filling the button.
    val highlight = if (checked) {
        Modifier.background(AppTheme.current().highlightColor.copy(alpha = 0.22f), CircleShape)
    } else {
        Modifier
    }
    // The backdrop is applied before pressable, so it sits outside the press-scale layer and keeps
    // its size while the icon shrinks on press.
    val clickable = modifier.size(Dimens.buttonSize).then(highlight).pressable(
        onClick,
        enabled,
        CircleShape,
    )
    // The description is set on the outer clickable box.
    Box(
        modifier = clickable.semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        // The outer box carries the description; the children's own semantics are hidden.
        Box(modifier = Modifier.clearAndSetSemantics { }) {
            // An icon wins over text, and text over content; with none of the three the button is
            // empty.
            if (icon != null) {
                showLabelBadge(icon, null, tint = tint)
            } else if (text != null) {
                Text(
                    text = text,
                    color = tint,
                    style = AppTheme.current().typography.label,
                )
            } else {
                content?.invoke()
            }
        }
    }
}

/**
 * Blends this colour 35% toward the theme's content colour.
 */
fun Color.disabledToSurface(): Color =
    lerp(this, AppTheme.current().contentColor, 0.35f)

    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    // Filled text field with an animated border, optional clear button, password toggle
    // and a supporting text line below it.
    @Composable
    fun DsTextField(
        value: String,
        onValueChange: (String) -> Unit,
        modifier: Modifier,
        label: String? = null,
        placeholder: String? = null,
        leadingText: String? = null,
        leadingIcon: (@Composable () -> Unit)? = null,
        trailingIcon: (@Composable () -> Unit)? = null,
        singleLine: Boolean = false,
        minLines: Int = 1,
        maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        keyboardActions: KeyboardActions = KeyboardActions.Default,
        visualTransformation: VisualTransformation = VisualTransformation.None,
        enabled: Boolean = true,
        readOnly: Boolean = false,
        isError: Boolean = false,
        supportingText: String? = null,
        isPassword: Boolean = false,
        isNumber: Boolean = false,
        showClear: Boolean = true,
        shape: Shape = DsShapes.field(),
    ) {
        // Shared with the TextField, so focus changes in the field drive the border colour and
        // width.
        val interactionSource = remember { MutableInteractionSource() }
        val focused by interactionSource.collectIsFocusedAsState()
        // Remembered per field, so visibility resets when the field leaves composition.
        var passwordVisible by remember { mutableStateOf(false) }

        // A plain text keyboard is switched to the password or number keyboard.
        val effectiveKeyboardOptions = when {
            // Only a Text keyboard is swapped, so a caller's explicit type such as Email is kept;
            // when both flags are set, password wins over number.
            isPassword && keyboardOptions.keyboardType == KeyboardType.Text ->
                keyboardOptions.copy(keyboardType = KeyboardType.Password)
            isNumber && keyboardOptions.keyboardType == KeyboardType.Text ->
                keyboardOptions.copy(keyboardType = KeyboardType.Number)
            else -> keyboardOptions
        }
        // While the password is shown, the caller's own transformation applies instead of masking.
        val effectiveTransformation =
            if (isPassword && !passwordVisible) PasswordVisualTransformation() else visualTransformation

        // Error wins over focus: red when in error, accent when focused, outline otherwise.
        val edgeTarget = if (isError) {
            AppTheme.current().error
        } else {
            if (focused) AppTheme.current().accent else AppTheme.current().outline
        }
        // Colour changes animate over 120ms.
        val edgeColor by animateColorAsState(
            targetValue = edgeTarget,
            animationSpec = DsMotion.tween(120),
            label = "dsFieldEdge",
        )

        // The clear button needs non-empty text in an editable, enabled, non-password field with
        // showClear on.
        val clearVisible = showClear && enabled && !readOnly && !isPassword && value.isNotEmpty()
        // When all three are absent the trailing slot is passed as null, so TextField reserves no
        // space for it.
        val hasTrailing = trailingIcon != null || clearVisible || isPassword

        // The error is reported to accessibility only when the field is in error and has
        // supporting text to use as the message.
        Column(
            modifier = modifier.semantics(mergeDescendants = false) {
                if (isError && supportingText != null) error(supportingText)
            },
        ) {
            // The border is thin only when unfocused and not in error; focus or error switches to
            // the thick width.
            TextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = DsDimens.fieldMinHeight)
                    .border(
                        width = if (!focused && !isError) DsBorders.thin else DsBorders.thick,
                        color = edgeColor,
                        shape = shape,
                    ),
                enabled = enabled,
                readOnly = readOnly,
                textStyle = AppTheme.current().typography.body,
                label = label?.let { { Text(it) } },
                placeholder = placeholder?.let { { Text(it) } },
                leadingIcon = leadingIcon ?: leadingText?.let { { Text(it) } },
                trailingIcon = if (!hasTrailing) null else {
                    {
                        // One icon per slot, by priority: the password toggle, then the clear
                        // button, then the caller's trailing icon. A caller's icon is therefore
                        // shown only when neither of the others is.
                        when {
                            // The icon switches between filled and outlined lock as visibility
                            // toggles.
                            isPassword -> IconButton(onClick = { passwordVisible = !passwordVisible }) {
                                Icon(
                                    imageVector = if (passwordVisible) Icons.Outlined.Lock else Icons.Filled.Lock,
                                    contentDescription = null,
                                )
                            }
                            // Clearing goes through onValueChange with an empty string, so the
                            // caller's state decides the new value.
                            clearVisible -> IconButton(onClick = { onValueChange("") }) {
                                Icon(imageVector = Icons.Filled.Clear, contentDescription = null)
                            }
                            else -> trailingIcon?.invoke()
                        }
                    }
                },
                prefix = null,
                suffix = null,
                supportingText = null,
                isError = isError,
                visualTransformation = effectiveTransformation,
                keyboardOptions = effectiveKeyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = singleLine,
                maxLines = maxLines,
                minLines = minLines,
                interactionSource = interactionSource,
                shape = shape,
                // Indicators are transparent; the border above draws the edge.
                colors = TextFieldDefaults.colors(
                    focusedTextColor = AppTheme.current().text,
                    unfocusedTextColor = AppTheme.current().text,
                    disabledTextColor = AppTheme.current().muted,
                    errorTextColor = AppTheme.current().text,
                    focusedContainerColor = dimmedSurfaceColor(0.75f),
                    unfocusedContainerColor = dimmedSurfaceColor(0.55f),
                    disabledContainerColor = dimmedSurfaceColor(0.3f),
                    errorContainerColor = AppTheme.current().error.copy(alpha = 0.1f),
                    cursorColor = AppTheme.current().accent,
                    errorCursorColor = AppTheme.current().error,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    errorIndicatorColor = Color.Transparent,
                    focusedLabelColor = AppTheme.current().accent,
                    unfocusedLabelColor = AppTheme.current().muted,
                    disabledLabelColor = AppTheme.current().muted,
                    errorLabelColor = AppTheme.current().error,
                    focusedPlaceholderColor = AppTheme.current().muted,
                    unfocusedPlaceholderColor = AppTheme.current().muted,
                    errorPlaceholderColor = AppTheme.current().muted,
                    focusedLeadingIconColor = AppTheme.current().muted,
                    unfocusedLeadingIconColor = AppTheme.current().muted,
                    errorLeadingIconColor = AppTheme.current().error,
                    focusedTrailingIconColor = AppTheme.current().muted,
                    unfocusedTrailingIconColor = AppTheme.current().muted,
                    errorTrailingIconColor = AppTheme.current().error,
                ),
            )
            // The supporting line is drawn here below the field, which is why TextField receives
            // no supportingText; it turns to the error colour when in error.
            if (supportingText != null) {
                Text(
                    text = supportingText,
                    modifier = Modifier.padding(start = DsSpacing.supportStart(), top = DsSpacing.supportTop()),
                    color = if (isError) AppTheme.current().error else AppTheme.current().muted,
                    style = AppTheme.current().typography.caption,
                )
            }
        }
    }

    /**
     * Reads the divider colour from the theme on every call.
     */
    fun getDividerColor(): Color {
        return AppTheme.current().divider
    }
}
