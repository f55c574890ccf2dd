/*
 * Holds the kit's design tokens: fixed dp sizes, shapes and motion specs, plus a few layout,
 * drawing and colour helpers built on them. Members declared with getters or as functions read
 * AppTheme.current() or RenderParams each time they are used, so they follow the active theme;
 * plain vals are fixed. CardLayoutState is used in two steps: measure stacks the children and
 * stores the divider offsets and thickness, and a later drawDividers call draws from those stored
 * values. InsetModifierElement and the surface modifiers read theme colours when they draw or are
 * built, and readableTextColor picks a text colour by contrast ratio.
 */
package app.ui

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Spacing, sizes, shapes and motion of the kit. The base steps come from the current theme.

object Spacing {
    val tiny: Dp = 2.dp
    /**
     * Each access reads the current theme, so these four steps can change between calls while tiny
     * stays at 2dp.
     */
    val extraSmall: Dp get() = AppTheme.current().spacing.extraSmall
    val small: Dp get() = AppTheme.current().spacing.small
    val medium: Dp get() = AppTheme.current().spacing.medium
    val large: Dp get() = AppTheme.current().spacing.large
    /**
     * These aliases resolve through the getters above, so they follow the theme too, except xxs,
     * which always gives the fixed tiny.
     */
    val LG: Dp get() = large
    val xxs: Dp get() = tiny
    val xs: Dp get() = extraSmall
    val sm: Dp get() = small
    val md: Dp get() = medium
    val tight: Dp get() = extraSmall
    /**
     * From here down, every value is fixed and does not follow the theme.
     */
    val gutter: Dp = 16.dp
    val itemGap: Dp = 8.dp
    val gap: Dp = 12.dp
    val inset: Dp = 12.dp
    val compact: Dp = 12.dp
    val rowPadding: Dp = 12.dp
    val cardPadding: Dp = 16.dp
    val sectionPadding: Dp = 24.dp
    val tab: Dp = 6.dp
    val horizontal: Dp = 16.dp
    val top: Dp = 8.dp
    val bottom: Dp = 16.dp

    /** Height of a skeleton text bar. */
    fun barHeight(): Dp = 10.dp

    fun titleExtra(): Dp = 4.dp

    fun screenPadding(): Dp = 16.dp
}

object Dimens {
    val chipMinHeight: Dp = 32.dp
    val dotSize: Dp = 8.dp
    val iconSize: Dp = 24.dp
    val buttonSize: Dp = 44.dp
    val swatchHeight: Dp = 28.dp
    val rowMinHeight: Dp = 52.dp
    val tabMinHeight: Dp = 44.dp
    val dot: Dp = 8.dp
    val bulletSize: Dp = 6.dp
    val iconSm: Dp = 18.dp
    val minTouch: Dp = 48.dp
    val chip: Dp = 36.dp
    val inset: Dp = 56.dp
}

object Sizes {
    /**
     * minRowHeight (48dp) and rowMinHeight (56dp) are different values despite their similar
     * names, so swapping one for the other changes row height by 8dp.
     */
    val minRowHeight: Dp = 48.dp
    val rowMinHeight: Dp = 56.dp
    val leadingSize: Dp = 36.dp
    val indicator: Dp = 8.dp
    val minTouchWidth: Dp = 48.dp
    val touchTarget: Dp = 48.dp
    val icon: Dp = 24.dp
    val dot: Dp = 8.dp
}

object RowDimens {
    val touchTarget: Dp = 48.dp
    val leadingSize: Dp = 36.dp
    /**
     * Single-line rows use 52dp and two-line rows use 64dp.
     */
    val minHeight: Dp = 52.dp
    val minHeightTwoLine: Dp = 64.dp
}

object ListRow {
    val itemSpacing: Dp = 6.dp
    val spacingOffset: Dp = 2.dp
    val horizontalPadding: Dp = 16.dp
    val verticalPadding: Dp = 8.dp
}

object ItemDrawable {
    fun horizontalPadding(): Dp = 16.dp
    fun wideHorizontalPadding(): Dp = 24.dp
    fun verticalPadding(): Dp = 12.dp
    fun itemSpacing(): Dp = 12.dp
}

object HeaderDefaults {
    val BarHeight: Dp = 52.dp
    val IconSize: Dp = 36.dp
    fun horizontalPadding(): Dp = 16.dp
}

object TouchTargets {
    val minSize: Dp = 48.dp
}

object BadgeDimens {
    val size: Dp = 40.dp
}

object Strokes {
    val border: Dp = 1.dp
    val glow: Dp = 4.dp
}

object Borders {
    val selectedWidth: Dp = 2.dp
}

object ComponentSize {
    val iconTile: Dp = 56.dp
    val topBarHeight: Dp = 56.dp
}

object TabDimens {
    val minHeight: Dp = 56.dp
}

object PanelDimens {
    val edge: Dp = 1.dp
    val title: Dp = 16.dp
}

/** The panels of a price chart: gap between panels, RSI and row heights, gap above the axis. */
object ChartDims {
    val panelGap: Dp = 8.dp
    val rsiHeight: Dp = 64.dp
    val rowHeight: Dp = 36.dp
    val axisGap: Dp = 4.dp
}

object ButtonDimens {
    val height: Dp = 48.dp
}

object DsDimens {
    val fieldMinHeight: Dp = 56.dp
}

object DsSpacing {
    fun supportStart(): Dp = 16.dp
    fun supportTop(): Dp = 4.dp
}

object DsBorders {
    val thin: Dp = 1.dp
    val thick: Dp = 2.dp
}

/**
 * At density 2 this is 1px. cardItemSpacing and InsetModifierElement both draw with it.
 */
val HairlineThickness: Dp = 0.5.dp

/**
 * This is 44dp, smaller than the 48dp touch sizes in TouchTargets, Sizes and RowDimens.
 */
val MinControlSize: Dp = 44.dp

fun contentPadding(): Dp = 12.dp

object AppShapes {
    val extraSmall: RoundedCornerShape = RoundedCornerShape(4.dp)
    val small: RoundedCornerShape = RoundedCornerShape(8.dp)
    val medium: RoundedCornerShape = RoundedCornerShape(12.dp)
    val row: RoundedCornerShape = RoundedCornerShape(12.dp)
    val tab: RoundedCornerShape = RoundedCornerShape(10.dp)
    /**
     * CircleShape is itself a RoundedCornerShape with 50% corners, which is why it fits this type.
     */
    val pill: RoundedCornerShape = CircleShape
    val badge: RoundedCornerShape = CircleShape
    val chip: RoundedCornerShape = RoundedCornerShape(8.dp)

    /** The card shape: continuous corners when the theme asks for them. */
    fun card(): Shape = defaultCardShape()

    fun rounded(): Shape = RoundedCornerShape(6.dp)
}

object DsShapes {
    fun field(): Shape = RoundedCornerShape(14.dp)
}

object PanelShapes {
    fun button(): Shape = CircleShape
}

/**
 * The theme is read on every call, and only the exact string "continuous" selects the squircle.
 * Any other cornerStyle gives an ordinary rounded rectangle with the same cornerSize.
 * AppShapes.card, cardSurface and panelSurface all go through this function.
 */
fun defaultCardShape(): Shape =
    if (AppTheme.current().settings.cornerStyle == "continuous") ContinuousCornerShape(AppTheme.current().shapes.cornerSize)
    else RoundedCornerShape(AppTheme.current().shapes.cornerSize)

/**
 * Same 14dp as DsShapes.field and menuShape, but built once and not per call.
 */
val fieldShape: Shape = RoundedCornerShape(14.dp)

fun controlShape(): Shape = RoundedCornerShape(10.dp)

fun menuShape(): Shape = RoundedCornerShape(14.dp)

/**
 * Read from the theme on each call.
 */
fun menuContainerColor(): Color = AppTheme.current().surfaceRaised

/**
 * Rounded rectangle whose corners ease into the sides (a squircle), with [radius] as the corner
 * size; the curve starts 1.5 radii from each corner.
 */
class ContinuousCornerShape(private val radius: Dp) : Shape {
    /**
     * The path runs clockwise from the top edge, with one cubic per corner. Each cubic's handles
     * lie 0.9r along the two edges it joins. For example, radius 12dp at density 2 gives r=24px;
     * on a 200x100 box e=36, so the top-right curve goes from (164,0) through handles (185.6,0)
     * and (200,14.4) to (200,36).
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // r is capped at half the shorter side so opposite corners cannot overlap.
        val r = with(density) { radius.toPx() }.coerceAtMost(size.minDimension / 2f)
        // A zero radius, or a box with a zero side, gives a plain rectangle and no path.
        if (r <= 0f) return Outline.Rectangle(size.toRect())
        // The cap can cut e below 1.5r. On a 60x60 box with r=24, e is capped at 30 and not 36, so
        // the handles sit 8.4px from the corner.
        val e = (r * 1.5f).coerceAtMost(size.minDimension / 2f)
        val w = size.width
        val h = size.height
        val path = Path().apply {
            moveTo(e, 0f)
            lineTo(w - e, 0f)
            cubicTo(w - e + r * 0.9f, 0f, w, e - r * 0.9f, w, e)
            lineTo(w, h - e)
            cubicTo(w, h - e + r * 0.9f, w - e + r * 0.9f, h, w - e, h)
            lineTo(e, h)
            cubicTo(e - r * 0.9f, h, 0f, h - e + r * 0.9f, 0f, h - e)
            lineTo(0f, e)
            cubicTo(0f, e - r * 0.9f, e - r * 0.9f, 0f, e, 0f)
            close()
        }
        return Outline.Generic(path)
    }

    /**
     * Builds the rectangle for the zero-radius case.
     */
    private fun Size.toRect() = androidx.compose.ui.geometry.Rect(Offset.Zero, this)
}

object Motion {
    /**
     * easing and standard are the same RenderParams value under two names.
     */
    val easing = RenderParams.standardEasing
    val standard = RenderParams.standardEasing
    /**
     * These getters create a new spec on every read. As in durationSpec, the number passed to
     * createSpec is in milliseconds, so press-down (60) runs faster than release (220).
     */
    val colorSpec: AnimationSpec<Color> get() = RenderParams.createSpec(160)
    val offsetSpec: AnimationSpec<Dp> get() = RenderParams.createParamSpec(0.8f, Spring.StiffnessMediumLow)
    val pressDown: AnimationSpec<Color> get() = RenderParams.createSpec(60)
    val pressRelease: AnimationSpec<Color> get() = RenderParams.createSpec(220)

    fun <T> defaultSpec(): FiniteAnimationSpec<T> = RenderParams.defaultSpec()
    fun <T> durationSpec(ms: Int): FiniteAnimationSpec<T> = RenderParams.createSpec(ms)
    fun press(): AnimationSpec<Float> = RenderParams.createParamSpec(0.7f, Spring.StiffnessHigh)
    fun tabLine(): AnimationSpec<Float> = RenderParams.primarySpec()
    fun <T> colorTween(ms: Int): AnimationSpec<T> = RenderParams.createSpec(ms)
    /**
     * Gives the same answer as the check the placeholder pulse and initialGrowState use.
     */
    fun reduced(): Boolean = RenderParams.shouldReduceEffects()
}

object AppMotion {
    fun <T> standard(ms: Int): AnimationSpec<T> = RenderParams.createSpec(ms)
}

object Animation {
    fun <T> sizeSpec(): FiniteAnimationSpec<T> = RenderParams.secondarySpec()
    fun <T> floatSpec(): AnimationSpec<T> = RenderParams.defaultSpec()
}

object AnimationSpecs {
    fun <T> standard(): AnimationSpec<T> = RenderParams.createSpec(240)
}

object DsMotion {
    fun <T> tween(ms: Int): AnimationSpec<T> = RenderParams.createSpec(ms)
}

/** The "clarity" motion style: softer springs. */
object ClarityMotion {
    fun <T> primarySpec(): FiniteAnimationSpec<T> = RenderParams.createParamSpec(1f, 800f)
    fun <T> secondarySpec(): FiniteAnimationSpec<T> = RenderParams.createParamSpec(1f, 1500f)
}

/** The theme's reduce-motion setting. */
object Accessibility {
    /**
     * Both functions read the same reduceMotion flag, so reduceEffects has no setting of its own.
     * Motion.reduced goes through RenderParams.shouldReduceEffects instead.
     */
    fun reduceMotion(): Boolean = AppTheme.current().settings.reduceMotion
    fun reduceEffects(): Boolean = AppTheme.current().settings.reduceMotion
}

fun growAnimationSpec(): AnimationSpec<Float> = RenderParams.createSpec(450)

/** Elements grow in on first show unless motion is reduced. */
fun initialGrowState(): Boolean = RenderParams.shouldReduceEffects()

/** An alpha pulsing between 0.35 and 1, fixed at 1 when effects are reduced. */
@Composable
fun rememberPlaceholderPulse(): State<Float> {
    val t = rememberInfiniteTransition(label = "ds-pulse")
    // Read once per composition. When it is true, the start and target are both 1, so the
    // transition keeps running but the alpha never moves.
    val reduced = RenderParams.shouldReduceEffects()
    // A 900 ms linear tween in Reverse mode goes 0.35 to 1 and back again, so one full cycle takes
    // 1.8 s.
    return t.animateFloat(
        initialValue = if (reduced) 1f else 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
        label = "p",
    )
}

enum class SheetDetent { Medium, Large }

enum class ButtonVariant { Primary, Secondary, Tonal, Outline, Ghost, Danger }

/** Kinds of a banner label: heading, info, action, and error ("segment"). */
enum class LabelKind { HEAD, INFO, ACTION, SEG }

/** One tab of the bottom bar. */
data class TabItem(
    val label: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector = icon,
    val contentDescription: String? = null,
    val badgeCount: Int = 0,
)

/** Thickness of the dividers between a card's rows. */
fun cardItemSpacing(): Dp = HairlineThickness

/**
 * Stacks a card's children at full width and records where a divider goes below each child
 * but the last; [drawDividers] draws them.
 */
class CardLayoutState {
    /**
     * Empty until measure first runs, so an earlier drawDividers draws nothing. It always holds
     * one entry fewer than the children, and none for zero or one child.
     */
    private var positions = FloatArray(0)
    /**
     * Divider thickness in pixels, stored by the last measure so that drawing does not need a
     * Density.
     */
    private var thickness = 0f

    fun measure(scope: MeasureScope, measurables: List<Measurable>, constraints: Constraints, spacing: Dp): MeasureResult {
        val width = constraints.maxWidth
        // Every child is forced to exactly the card's max width, with unbounded height.
        val placeables = measurables.map { it.measure(Constraints(width, width, 0, Constraints.Infinity)) }
        var offset = 0
        // Each divider sits at its child's lower edge, e.g. heights 40, 60, 30 give 40 and 100.
        positions = FloatArray((placeables.size - 1).coerceAtLeast(0)) { i ->
            offset += placeables[i].height
            offset.toFloat()
        }
        // drawLine centres its stroke on y, so half of each divider overlaps the top of the next
        // child.
        thickness = with(scope) { spacing.toPx() }
        // Dividers take no space of their own: heights 40, 60 and 30 give a card 130px tall.
        return scope.layout(width, placeables.sumOf { it.height }) {
            var y = 0
            placeables.forEach { it.place(0, y); y += it.height }
        }
    }

    /**
     * Draws from whatever the most recent measure stored, across the full draw width, so it has to
     * run after measure in the same frame.
     */
    fun drawDividers(drawScope: DrawScope, color: Color) {
        positions.forEach { y ->
            drawScope.drawLine(color, Offset(0f, y), Offset(drawScope.size.width, y), thickness)
        }
    }
}

/**
 * Lays out label/value pairs in a grid: two columns, or three from [panelWidth] 4 up, each row
 * as tall as its tallest cell.
 */
fun MeasureScope.measureKeyValueGrid(measurables: List<Measurable>, constraints: Constraints, panelWidth: Int, isLarge: Boolean): MeasureResult {
    // The column count depends only on isLarge, and panelWidth does not affect it.
    val columns = if (isLarge) 3 else 2
    // The same themed gap separates both the columns and the rows.
    val gap = Spacing.medium.roundToPx()
    // For example, maxWidth 360px with a 24px gap gives (360-24)/2 = 168 for two columns and
    // (360-48)/3 = 104 for three. Integer division drops any remainder, and a width too narrow for
    // the gaps gives 0.
    val cellWidth = ((constraints.maxWidth - gap * (columns - 1)) / columns).coerceAtLeast(0)
    val placeables = measurables.map { it.measure(Constraints(maxWidth = cellWidth)) }
    // Items fill row by row: item i goes to row i/columns and column i%columns, and the last row
    // may be short.
    val rows = placeables.chunked(columns)
    // chunked never produces an empty row, so maxOf always has an element. No children means no
    // rows and a height of 0.
    val heights = rows.map { row -> row.maxOf { it.height } }
    // Row heights 40 and 50 with a 24px gap give 40+50+24 = 114.
    val height = heights.sum() + gap * (rows.size - 1).coerceAtLeast(0)
    return layout(constraints.maxWidth, height) {
        var y = 0
        rows.forEachIndexed { r, row ->
            row.forEachIndexed { c, p -> p.place(c * (cellWidth + gap), y) }
            // A gap is also added after the last row, but nothing is placed after it, so the
            // reported height stays correct.
            y += heights[r] + gap
        }
    }
}

/** Draws a hairline along the bottom edge, starting [inset] from the start (0 when null). */
class InsetModifierElement(private val inset: Dp?, private val divider: Boolean) : ModifierNodeElement<InsetModifierElement.Node>() {
    /**
     * Its fields are overwritten by update, and the divider is drawn after the content so it sits
     * on top.
     */
    class Node(var inset: Dp?, var divider: Boolean) : Modifier.Node(), DrawModifierNode {
        override fun ContentDrawScope.draw() {
            drawContent()
            if (divider) {
                // Moving up by half the stroke keeps the whole hairline inside the node's bounds.
                val y = size.height - HairlineThickness.toPx() / 2f
                val start = (inset ?: 0.dp).toPx()
                // In RTL the inset is taken from the right side instead. For width 300px and start
                // 112px, LTR draws from 112 to 300 and RTL draws from 0 to 188.
                val rtl = layoutDirection == LayoutDirection.Rtl
                // The divider colour is read from the theme on every draw.
                drawLine(AppTheme.current().divider, Offset(if (rtl) 0f else start, y), Offset(if (rtl) size.width - start else size.width, y), HairlineThickness.toPx())
            }
        }
    }

    /**
     * Compose creates the node once and then calls update on it when an unequal element replaces
     * this one.
     */
    override fun create() = Node(inset, divider)

    override fun update(node: Node) {
        node.inset = inset
        node.divider = divider
    }

    /**
     * Two elements with the same inset and divider count as equal, so Compose skips update.
     */
    override fun equals(other: Any?) = other is InsetModifierElement && other.inset == inset && other.divider == divider

    /**
     * Matches equals. A null inset hashes to 0.
     */
    override fun hashCode() = inset.hashCode() * 31 + divider.hashCode()
}

fun Modifier.withHorizontalInset(inset: Dp): Modifier = padding(horizontal = inset)

/**
 * The colour is read from the theme when the modifier is built.
 */
fun Modifier.themedBorder(shape: Shape): Modifier = border(Strokes.border, AppTheme.current().outlineVariant, shape)

fun Modifier.cardSurface(): Modifier = background(AppTheme.current().surface, AppShapes.card())

/** A surface at elevation [level] 0..2. */
fun Modifier.panelSurface(level: Int): Modifier {
    val t = AppTheme.current()
    // Out-of-range levels are clamped, so -1 acts as 0 and 5 acts as 2.
    val color = when (level.coerceIn(0, 2)) {
        0 -> t.surface
        1 -> t.surfaceRaised
        else -> t.surfaceVariant
    }
    return background(color, AppShapes.card())
}

/** [color] softened toward the text colour, for text on its own tint. */
fun fadeColor(color: Color): Color = lerp(color, AppTheme.current().text, 0.15f)

/** White or near-black, whichever has the higher contrast ratio against [color]. */
fun readableTextColor(color: Color): Color {
    val white = Color.White
    val dark = Color(0xFF111114)
    fun contrast(a: Color, b: Color): Double {
        val la = relativeLuminance(a)
        val lb = relativeLuminance(b)
        // Contrast ratio is (lighter + 0.05) / (darker + 0.05). For example, a badge luminance
        // of 0.2 against white at 1.0 gives 1.05 / 0.25 = 4.2.
        return (maxOf(la, lb) + 0.05) / (minOf(la, lb) + 0.05)
    }
    // On a tie, white wins.
    return if (contrast(color, white) >= contrast(color, dark)) white else dark
}

fun badgeTextStyle(): TextStyle = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 11.sp)

/**
 * When AppIcons has no "ChevronRight", this falls back to the library arrow, which flips
 * automatically in RTL.
 */
fun chevronIcon(): ImageVector = AppIcons.getIcon("ChevronRight") ?: Icons.AutoMirrored.Filled.KeyboardArrowRight
