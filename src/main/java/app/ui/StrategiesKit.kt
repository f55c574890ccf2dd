package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.AppTheme.Banner

// Kit names that the Markets backtest and strategies screens read and the kit lacked, written
// once on the kit's own model (AppTheme.current(), Spacing, RenderParams ...).

// ── The theme model under the names these screens read ─────────────────────────

val AppTheme.current: ThemeState get() = current()
val AppTheme.tokens: ThemeState get() = current()
val AppTheme.colors: ThemeState get() = current()
fun AppTheme.theme(): ThemeState = current()

// Read through `AppTheme` imported as a property-style accessor (`appTheme.textMuted`).
val AppTheme.textMuted: Color get() = current().muted
val AppTheme.typography: TypographyScale get() = current().typography
val AppTheme.text: Color get() = current().text
val AppTheme.primary: Color get() = current().primary
val AppTheme.onSurface: Color get() = current().onSurface
val AppTheme.highlight: Color get() = current().primary

val ThemeState.textMuted: Color get() = muted
val ThemeState.subtleText: Color get() = muted
val ThemeState.mutedText: Color get() = muted
val ThemeState.subtle: Color get() = muted
val ThemeState.OnSurfaceVariant: Color get() = muted
val ThemeState.iconTint: Color get() = muted
val ThemeState.idle: Color get() = muted
val ThemeState.ink: Color get() = text
val ThemeState.highlight: Color get() = primary
val ThemeState.RevStrong: Color get() = primary
val ThemeState.OnRevStrong: Color get() = background
val ThemeState.wire: Color get() = primary
val ThemeState.logic: Color get() = tertiary
val ThemeState.info: Color get() = secondary
val ThemeState.up: Color get() = positive
val ThemeState.down: Color get() = error
val ThemeState.loss: Color get() = error
val ThemeState.warn: Color get() = tertiary
val ThemeState.good: Color get() = positive
val ThemeState.ok: Color get() = tertiary
val ThemeState.poor: Color get() = error
val ThemeState.live: Color get() = error
val ThemeState.paper: Color get() = secondary
val ThemeState.pending: Color get() = tertiary
val ThemeState.type: TypographyScale get() = typography
val ThemeState.Ty: TypographyScale get() = typography

/** Chart series colours, used in order and repeated past the end. */
val ThemeState.series: List<Color> get() = listOf(primary, secondary, tertiary, positive)

val TypographyScale.small: TextStyle get() = caption
val TypographyScale.micro: TextStyle get() = caption
val TypographyScale.paperMeta: TextStyle get() = caption
val TypographyScale.paperCaption: TextStyle get() = label
val TypographyScale.chartAxis: TextStyle get() = caption
val TypographyScale.body2: TextStyle get() = secondary
val TypographyScale.titleMedium: TextStyle get() = heading
val TypographyScale.sectionTitle: TextStyle get() = heading
val TypographyScale.cardTitle: TextStyle get() = bodyEmphasis
val TypographyScale.figure: TextStyle get() = title
val TypographyScale.figures: TextStyle get() = body

// ── Spacing, sizes, shapes, motion, icons ──────────────────────────────────────

val Spacing.inline: Dp get() = extraSmall
val Spacing.section: Dp get() = large
val Spacing.sm: Dp get() = small
val Spacing.md: Dp get() = medium
val Spacing.xs: Dp get() = extraSmall

val SpacingScale.md: Dp get() = getSpacingB()
val SpacingScale.spacingB: Dp get() = getSpacingB()
val SpacingScale.spacingC: Dp get() = getSpacingC()
fun SpacingScale.spacingC(): Dp = getSpacingC()
val SpacingScale.spacingE: Dp get() = getSpacingE()
val SpacingScale.sectionGap: Dp get() = getSpacingB()
val SpacingScale.rowGap: Dp get() = getSpacingE()
val SpacingScale.gap: Dp get() = getSpacingC()
val SpacingScale.inset: Dp get() = getSpacingA()
val SpacingScale.Section: Dp get() = getSpacingA()
val SpacingScale.Item: Dp get() = getSpacingC()
val SpacingScale.pageHorizontal: Dp get() = getSpacingA()
val SpacingScale.pageVertical: Dp get() = getSpacingB()
fun SpacingScale.itemSpacing(): Dp = getSpacingC()
fun SpacingScale.sectionSpacing(): Dp = getSpacingB()
fun SpacingScale.lineSpacing(): Dp = getSpacingE()

val Sizes.dot: Dp get() = indicator
val Sizes.row: Dp get() = minRowHeight
val Dimens.labelColumn: Dp get() = 64.dp
val AppShapes.md get() = medium
val TouchTargets.target: Dp get() = minSize

fun <T> Motion.resize(): FiniteAnimationSpec<T> = RenderParams.primarySpec()
fun <T> Motion.sizeSpec(): FiniteAnimationSpec<T> = RenderParams.primarySpec()
fun <T> Motion.enterSpec(): FiniteAnimationSpec<T> = RenderParams.primarySpec()
fun <T> Motion.exitSpec(): FiniteAnimationSpec<T> = RenderParams.secondarySpec()
fun <T> Motion.fade(ms: Int): FiniteAnimationSpec<T> = RenderParams.createSpec(ms)
fun <T> Motion.fadeSpec(ms: Int): FiniteAnimationSpec<T> = RenderParams.createSpec(ms)

val AppIcons.Add: ImageVector get() = getIcon("Add") ?: Icons.Filled.Add
val AppIcons.Close: ImageVector get() = clearIcon()
val AppIcons.Refresh: ImageVector get() = getIcon("Refresh") ?: Icons.Filled.Refresh
val AppIcons.run: ImageVector get() = getIcon("Play") ?: Icons.Filled.PlayArrow
fun AppIcons.chevron(): ImageVector = getIcon("ChevronDown") ?: Icons.Filled.KeyboardArrowDown

/** The icons of the strategy controls and of the rule builder's run button. */
object ButtonIcons {
    fun startIcon(): ImageVector = AppIcons.run
    fun resetIcon(): ImageVector = AppIcons.Refresh
    fun deleteIcon(): ImageVector = AppIcons.getIcon("Delete") ?: Icons.Filled.Delete
}

val RunIcon: ImageVector get() = AppIcons.run

// ── Snackbar messages through the panel's KeyedHandlers ────────────────────────

/** A message with an Undo action. */
fun KeyedHandlers.show(message: String, onUndo: () -> Unit) = registerHandler(message, onUndo)

/** A message with an optional action under [actionLabel]. */
fun KeyedHandlers.show(message: String, actionLabel: String?, onAction: (() -> Unit)?) =
    registerNamedHandler(message, actionLabel, onAction)

// ── Surfaces and layout ────────────────────────────────────────────────────────

/** A panel's place in the page: full width. */
fun surfaceOrbitModifier(modifier: Modifier): Modifier = modifier.fillMaxWidth()

/** The panel surface inside the page. */
fun surfacePlatform(modifier: Modifier): Modifier = modifier

/** A row of a list: full width and the kit's row height. */
fun Modifier.listRow(): Modifier = fillMaxWidth().heightIn(min = Sizes.minRowHeight)

/** A row drawn on the raised surface. */
fun Modifier.rowSurface(): Modifier = background(AppTheme.current().surfaceRaised)

/** The frame of a form panel: full width. */
fun Modifier.panelFrame(): Modifier = fillMaxWidth()

/** A figure: [value] in [color] under its [label] (the kit's titled value). */
@Composable
fun StatText(value: String, label: String, modifier: Modifier = Modifier, color: Color = AppTheme.current().text) =
    ComposeHelpers.drawTitledList(label, value, modifier, valueColor = color)

/** A section title with an optional subtitle and trailing slot, and the section's [content]. */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    expanded: Boolean = true,
    dense: Boolean = false,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    Column(modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(bottom = if (dense) 0.dp else Spacing.extraSmall), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = AppTheme.current().text, style = AppTheme.current().typography.heading)
                subtitle?.let { Text(it, color = AppTheme.current().muted, style = AppTheme.current().typography.caption) }
            }
            trailing?.invoke()
        }
        if (expanded) content?.invoke(this)
    }
}

/**
 * A section whose [content] folds under its header (title, subtitle or hint); it starts
 * [expanded], and [alwaysExpanded] keeps it open without a toggle.
 */
@Composable
fun ExpandableSection(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    hint: String? = null,
    expanded: Boolean = true,
    alwaysExpanded: Boolean = false,
    dense: Boolean = false,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    var open by rememberSaveable(title) { mutableStateOf(expanded) }
    Column(modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth()
                .then(if (alwaysExpanded || content == null) Modifier else Modifier.clickable { open = !open })
                .padding(vertical = if (dense) 0.dp else Spacing.extraSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, color = AppTheme.current().text, style = AppTheme.current().typography.heading)
                (subtitle ?: hint)?.let { Text(it, color = AppTheme.current().muted, style = AppTheme.current().typography.caption) }
            }
        }
        if (content != null) {
            AnimatedVisibility(
                alwaysExpanded || open,
                enter = expandVertically(RenderParams.primarySpec()) + fadeIn(RenderParams.createSpec(200)),
                exit = shrinkVertically(RenderParams.primarySpec()) + fadeOut(RenderParams.createSpec(120)),
            ) { Column { content() } }
        }
    }
}

/** The colours of the trades chart's header and notes. */
object ChartPalette {
    val sky: Color get() = AppTheme.current().secondary
    val textDim: Color get() = AppTheme.current().muted
    val amber: Color get() = AppTheme.current().tertiary
}

/** The icon of the kill switch. */
val killIcon: ImageVector get() = AppIcons.errorIcon()

val TypographyScale.paperPanelValue: TextStyle get() = caption

val Motion.sizeSpec: FiniteAnimationSpec<androidx.compose.ui.unit.IntSize> get() = RenderParams.primarySpec()

// The block builder's colours: labels, number wires and the panel under the canvas.
val labelColor: Color get() = AppTheme.current().muted
val numberColor: Color get() = AppTheme.current().primary
val panelColor: Color get() = AppTheme.current().surfaceRaised

/** The bottom inset of a sheet-like panel. */
fun Modifier.sheetPadding(): Modifier = padding(bottom = Spacing.small)

/** A pill of [text] that reports its [id] when tapped. */
@Composable
fun AppTheme.TabPill(text: String, selected: Boolean, onSelect: (String) -> Unit, id: String) {
    Chip(text, selected, { onSelect(id) })
}
