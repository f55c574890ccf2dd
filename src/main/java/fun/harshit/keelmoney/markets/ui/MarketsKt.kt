package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.Line
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import theme.appTheme

private const val RIGHT_PAD_DP = 56
internal val CHART_TYPES = listOf("Candles", "Hollow", "Heikin Ashi", "OHLC", "Line", "Area")

@Composable
private fun CandleChart(
    candles: List<Candle>,
    lines: List<Line>,
    highlight: Int?,
    label: String,
    start: Int,
    end: Int,
    onSelect: (Int) -> Unit,
    onZoom: (Float) -> Unit,
    onScroll: (Int) -> Unit,
    onReset: () -> Unit,
    height: Dp = 300.dp,
) {
    val textMeasurer = rememberTextMeasurer()
    val textStyle = appTheme().typography.label.copy(color = appTheme().textMuted)
    var count = end - start
    // Kept at least 1 so the per-slot divisions below never divide by zero.
    if (count < 1) {
        count = 1
    }
    // pointerInput is keyed on Unit and never restarts, so its handlers read these holders to see
    // the latest values and callbacks.
    val currentCount by rememberUpdatedState(count)
    val currentStart by rememberUpdatedState(start)
    val currentOnZoom by rememberUpdatedState(onZoom)
    val currentOnScroll by rememberUpdatedState(onScroll)
    val currentOnSelect by rememberUpdatedState(onSelect)
    val currentOnReset by rememberUpdatedState(onReset)
    val canScroll = count < candles.size
    // Drag distance not yet turned into whole candle steps.
    var dragAccum by remember { mutableFloatStateOf(0f) }
    var chartWidth by remember { mutableFloatStateOf(1f) }
    val density = LocalDensity.current.density
    val modifier = Modifier
        .fillMaxWidth()
        .height(height)
        .onSizeChanged { chartWidth = it.width.toFloat() }
        .pointerInput(Unit) {
            detectTapGestures { offset ->
                val slot = size.width.toFloat() / currentCount
                currentOnSelect(currentStart + (offset.x / slot).toInt())
            }
        }
        .dsPinchPan(
            { factor -> currentOnZoom(factor) },
            { dx ->
                dragAccum += dx
                // Slot width leaves out the right padding, scaled from dp to px. With width 1080
                // px, density 2.75 and 50 candles: (1080 − 154) / 50 ≈ 18.5 px per candle.
                val slotPx = (chartWidth - RIGHT_PAD_DP * density) / currentCount
                val steps = (dragAccum / slotPx).toInt()
                if (steps != 0) {
                    currentOnScroll(steps)
                    // Only whole steps are taken out, so the leftover fraction carries into the
                    // next drag event and slow drags still scroll.
                    dragAccum -= steps * slotPx
                }
            },
            { currentOnReset() },
        )
        .then(
            if (canScroll) {
                Modifier.pointerInput(Unit) {
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            if (event.type == PointerEventType.Scroll) {
                                val dy = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
                                // The vertical wheel delta is rounded to whole candles, so a delta
                                // under 0.5 scrolls nothing.
                                val steps = dy.roundToInt()
                                if (steps != 0) {
                                    currentOnScroll(steps)
                                }
                            }
                        }
                    }
                }
            } else {
                Modifier
            }
        )
    Canvas(modifier) {
        drawCandleChart(start, end, label, count, textMeasurer, textStyle, candles, highlight, lines, this)
    }
}
