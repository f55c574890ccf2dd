package app.ui

import android.app.Activity
import android.content.Context
import android.view.HapticFeedbackConstants
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.icons.PhosphorIconSet
import app.ui.ThemeSync

var appContext: Context? = null

/**
 * Provides the design-system theme to the composition tree.
 *
 * Builds the Material color scheme, shapes and typography from the current
 * theme state and keeps the system bar appearance in sync with it.
 */
@Composable
fun ProvideAppTheme(themeOverride: ThemeOverride? = null, content: @Composable () -> Unit) {
    val ctx = LocalContext.current
    // Only the first composition writes this, and it keeps the application context rather than the
    // Activity passed in through LocalContext.
    if (appContext == null) appContext = ctx.applicationContext
    // This reload runs on every recomposition of the provider, and again on each resume, so a
    // theme saved while the app was in the background is picked up when it returns.
    ThemeSync.loadSavedTheme(ctx)

    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner, so a new owner gets a fresh observer, and
    // onDispose removes the old one so it does not outlive this composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                ThemeSync.loadSavedTheme(ctx)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val themeState = AppContainer.current()
    val view = LocalView.current

    // SideEffect runs after every successful composition, so the bar icons follow isDark whenever
    // the theme changes.
    SideEffect {
        // When the view's context is not an Activity there is no window to adjust, and the bars
        // are left as they are.
        val w = (view.context as? Activity)?.window ?: return@SideEffect
        // Light bar appearance means dark icons, which is what a light theme needs.
        val useLightBars = !themeState.isDark

        val appearance = WindowInsetsControllerCompat(w, view)
        appearance.isAppearanceLightStatusBars = useLightBars
        appearance.isAppearanceLightNavigationBars = useLightBars
    }

    val theme = AppContainer.current()
    val settings = theme.settings
    // Both branches map the same tokens; only errorContainer and the default scrim differ. The
    // default scrim alpha is 0xCC (about 80%) in dark and 0x99 (60%) in light.
    val designColors = if (theme.isDark) {
        darkColorScheme(
            primary = AppContainer.current().primary,
            onPrimary = settings.onPrimaryOverride?.let { Color(it) } ?: AppContainer.current().background,
            secondary = AppContainer.current().secondary,
            onSecondary = AppContainer.current().background,
            background = AppContainer.current().background,
            onBackground = AppContainer.current().onBackground,
            surface = AppContainer.current().surface,
            onSurface = AppContainer.current().onBackground,
            surfaceVariant = AppContainer.current().surfaceVariant,
            onSurfaceVariant = AppContainer.current().onSurfaceVariant,
            error = AppContainer.current().error,
            onError = AppContainer.current().background,
            primaryContainer = AppContainer.current().primaryContainer,
            onPrimaryContainer = AppContainer.current().onBackground,
            surfaceContainer = AppContainer.current().surface,
            surfaceContainerHigh = AppContainer.current().surfaceVariant,
            secondaryContainer = AppContainer.current().primaryContainer,
            onSecondaryContainer = AppContainer.current().onBackground,
            outline = theme.outline,
            outlineVariant = AppContainer.current().outlineVariant,
            surfaceContainerHighest = theme.surfaceHighest,
            surfaceContainerLow = AppContainer.current().surface,
            errorContainer = Color(0xFF4A1F28),
            onErrorContainer = AppContainer.current().onBackground,
            scrim = settings.scrimOverride?.let { Color(it) } ?: Color(0xCC000000),
        )
    } else {
        lightColorScheme(
            primary = AppContainer.current().primary,
            onPrimary = settings.onPrimaryOverride?.let { Color(it) } ?: AppContainer.current().background,
            secondary = AppContainer.current().secondary,
            onSecondary = AppContainer.current().background,
            background = AppContainer.current().background,
            onBackground = AppContainer.current().onBackground,
            surface = AppContainer.current().surface,
            onSurface = AppContainer.current().onBackground,
            surfaceVariant = AppContainer.current().surfaceVariant,
            onSurfaceVariant = AppContainer.current().onSurfaceVariant,
            error = AppContainer.current().error,
            onError = AppContainer.current().background,
            primaryContainer = AppContainer.current().primaryContainer,
            onPrimaryContainer = AppContainer.current().onBackground,
            surfaceContainer = AppContainer.current().surface,
            surfaceContainerHigh = AppContainer.current().surfaceVariant,
            secondaryContainer = AppContainer.current().primaryContainer,
            onSecondaryContainer = AppContainer.current().onBackground,
            outline = theme.outline,
            outlineVariant = AppContainer.current().outlineVariant,
            surfaceContainerHighest = theme.surfaceHighest,
            surfaceContainerLow = AppContainer.current().surface,
            errorContainer = Color(0xFFF6D5D1),
            onErrorContainer = AppContainer.current().onBackground,
            scrim = settings.scrimOverride?.let { Color(it) } ?: Color(0x99000000),
        )
    }
    // Large and extraLarge share one shape from the theme state, so the setting drives both.
    val shapes = Shapes(
        extraSmall = AppShapes.extraSmall,
        small = AppShapes.small,
        medium = AppShapes.medium,
        large = AppContainer.current().shapes.largeShape,
        extraLarge = AppContainer.current().shapes.largeShape,
    )
    val typography = Typography(
        displayLarge = AppContainer.current().typography.display,
        displayMedium = AppContainer.current().typography.display,
        displaySmall = AppContainer.current().typography.title,
        headlineLarge = AppContainer.current().typography.title,
        headlineMedium = AppContainer.current().typography.title,
        headlineSmall = AppContainer.current().typography.heading,
        titleLarge = AppContainer.current().typography.title,
        titleMedium = AppContainer.current().typography.heading,
        titleSmall = AppContainer.current().typography.label,
        bodyLarge = AppContainer.current().typography.body,
        bodyMedium = AppContainer.current().typography.body,
        bodySmall = AppContainer.current().typography.bodySmall,
        labelLarge = AppContainer.current().typography.label.copy(fontSize = 14.sp, lineHeight = 20.sp),
        labelMedium = AppContainer.current().typography.label.copy(fontSize = 12.sp, lineHeight = 16.sp),
        labelSmall = AppContainer.current().typography.caption,
    )

    MaterialTheme(colorScheme = designColors, shapes = shapes, typography = typography) {
        content()
    }
}

/** Full-width card surface, optionally clickable with a press scaling effect. */
@Composable
fun ClickableCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The continuous corner shape is used only when the alternate design is on and cornerStyle is
    // exactly "continuous"; every other case falls back to the medium shape.
    val shape: Shape = if (DesignMode.isAlternateEnabled()) {
        if (AppContainer.current().settings.cornerStyle == "continuous") {
            ContinuousCornerShape(AppContainer.current().shapes.cornerRadius)
        } else {
            AppShapes.medium
        }
    } else {
        AppShapes.medium
    }

    var cardModifier = modifier.fillMaxWidth()
    if (onClick != null) {
        // Press scaling is applied before the clip and background, so the whole card surface
        // shrinks together, by 1.5% at 0.985.
        cardModifier = cardModifier.pressScaleModifier(
            onClick = onClick,
            shape = shape,
            scale = 0.985f,
        )
    }

    Column(
        modifier = cardModifier
            .composed { Modifier.clip(shape).background(AppContainer.current().surface, shape) }
            .padding(horizontal = Spacing.large, vertical = Spacing.medium),
    ) {
        // Card content defaults to onBackground unless a child sets its own color.
        CompositionLocalProvider(LocalContentColor provides AppContainer.current().onBackground) {
            content()
        }
    }
}

/** Icon matching the active icon theme. */
fun themedIcon(): ImageVector =
    if (isPhosphorTheme()) PhosphorIconSet.standardIcon else AppIcons.standardIcon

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
    // The alternate design replaces the whole chip, and the return keeps the default chip from
    // being drawn as well.
    if (DesignMode.isAlternateEnabled()) {
        AlternateComponents.Chip(label, selected, onClick, modifier, subtitle, dotColor, showCheck, contentDescription)
        return
    }

    val view = LocalView.current
    val baseColor: Color
    val alpha: Float
    if (selected) {
        baseColor = AppContainer.current().primary
        alpha = 0.24f
    } else {
        baseColor = AppContainer.current().surfaceVariant
        alpha = 0.5f
    }
    // Fill and edge use the same motion spec so both colors change in step when selection flips.
    val backgroundColor = animateColorAsState(baseColor.copy(alpha = alpha), AppMotion.standard(120), label = "dsChipBg")
    val edgeColor = animateColorAsState(
        if (selected) AppContainer.current().primary else AppContainer.current().outlineVariant,
        AppMotion.standard(120),
        label = "dsChipEdge",
    )

    // The layout step places the child at its own measured size; minimumInteractiveComponentSize
    // then enlarges only the touch area, and the Box keeps the visible chip centred inside it.
    Box(
        modifier = modifier
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                layout(placeable.width, placeable.height) { placeable.place(0, 0) }
            }
            .minimumInteractiveComponentSize(),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = Dimens.chipMinHeight)
                .drawBehind {
                    // Half the height as the corner radius gives capsule ends at any width; a 32dp
                    // tall chip gets a 16dp radius.
                    val radius = CornerRadius(size.height / 2f)
                    drawRoundRect(color = backgroundColor.value, cornerRadius = radius)
                    // The 1dp stroke is drawn after the fill so the edge stays visible on top of
                    // it.
                    drawRoundRect(color = edgeColor.value, cornerRadius = radius, style = Stroke(width = 1.dp.toPx()))
                }
                .pressScaleModifier(
                    onClick = {
                        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        onClick()
                    },
                    enabled = true,
                    shape = AppShapes.small,
                    role = Role.RadioButton,
                )
                .semantics {
                    this.selected = selected
                    if (contentDescription != null) this.contentDescription = contentDescription
                }
                .padding(horizontal = Spacing.medium, vertical = Spacing.small),
            horizontalArrangement = Arrangement.spacedBy(Spacing.extraSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (dotColor != null) {
                Box(modifier = Modifier.size(Dimens.dotSize).background(dotColor, CircleShape))
            }
            // The check icon appears only when there is no color dot, so a selected chip never
            // shows both.
            if (selected && dotColor == null) {
                showLabelBadge(
                    AppIcons.check,
                    null,
                    color = AppContainer.current().primary,
                    size = Dimens.iconSize - Spacing.extraSmall,
                )
            }
            // A single unwrapped line keeps the chip at one row height; the weight changes from
            // SemiBold to Bold on selection.
            Text(
                style = AppContainer.current().typography.label,
                text = label,
                color = AppContainer.current().onBackground,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/** Surface color for the given fraction; translucent outside the alternate design. */
fun dimmedSurfaceColor(fraction: Float): Color =
    if (DesignMode.isAlternateEnabled()) {
        // In the alternate design the fraction only acts as a threshold: below 0.5 gives
        // surfaceHighest, 0.5 and above gives surfaceVariant.
        if (fraction < 0.5f) AppContainer.current().surfaceHighest else AppContainer.current().surfaceVariant
    } else {
        // Here the fraction becomes the alpha directly; 0.3 gives surfaceVariant at 30% opacity.
        AppContainer.current().surfaceVariant.copy(alpha = fraction)
    }

/** Wrapping row that lays out chips with small spacing. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChipFlowRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    if (DesignMode.isAlternateEnabled()) {
        AlternateComponents.ChipFlowRow(modifier, content)
        return
    }

    // animateContentSize animates the height change when chips wrap onto more or fewer rows.
    FlowRow(
        modifier = modifier.animateContentSize(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.small),
    ) {
        content()
    }
}

/** Appends an inset modifier element with an optional inset size. */
fun Modifier.optionalInset(inset: Dp? = null): Modifier = this.then(InsetModifierElement(inset, true))
