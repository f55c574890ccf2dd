/*
 * Draws a fear-and-greed gauge as two stacked boxes: a pill-shaped track filled with a
 * left-to-right gradient from the theme's loss colour to its gain colour, then a small round dot
 * in the text colour. The dot's horizontal position comes from fracState, a fraction of the
 * track's width, and the enclosing BoxWithConstraints supplies that width as maxWidth.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.IntOffset
import app.ui.AppShapes
import app.ui.AppShapes as Corners
import app.ui.AppTheme
import app.ui.Spacing
import app.ui.ThemeState
import kotlin.math.roundToInt

// The theme names this bar reads, on the kit's own model: fear in the loss colour, greed in the
// gain colour.
private val Theme get() = AppTheme
/**
 * Each Theme.current access calls current() again; the colour aliases below read from that result.
 */
private val AppTheme.current get() = current()
private val ThemeState.scaleLow get() = error
private val ThemeState.scaleMid get() = muted
private val ThemeState.scaleHigh get() = positive
private val AppShapes.track get() = pill
private val AppShapes.dot get() = pill
private val Spacing.sm get() = small

@Composable
internal fun BoxWithConstraintsScope.FearGreedBarContent(fracState: State<Float>) {
    // frac is only read inside the offset lambda, so a changed fraction moves the dot at placement
    // time. Example: a 400 px track, an 8 px dot and frac 0.5 give an x of 200 - 4 = 196.
    val frac by fracState
    // The four colours are spaced evenly, so the track is muted at one third, a half blend of
    // muted and gain at two thirds, and pure gain at the right edge.
    Box(
        Modifier
            .fillMaxSize()
            .clip(Corners.track)
            .background(
                Brush.horizontalGradient(
                    listOf(
                        Theme.current.scaleLow,
                        Theme.current.scaleMid,
                        lerp(Theme.current.scaleMid, Theme.current.scaleHigh, 0.5f),
                        Theme.current.scaleHigh,
                    )
                )
            )
    )
    // The dot is centred on the current fraction of the bar's width.
    Box(
        Modifier
            .offset { IntOffset((frac * maxWidth.toPx() - Spacing.sm.toPx() / 2f).roundToInt(), 0) }
            .size(Spacing.sm)
            .clip(Corners.dot)
            .background(Theme.current.text)
    )
}
