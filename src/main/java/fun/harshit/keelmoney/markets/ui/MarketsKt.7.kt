package `fun`.harshit.keelmoney.markets.ui

import H1.l2_2
import H1.w3
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import `fun`.harshit.keelmoney.markets.data.Candle
import `fun`.harshit.keelmoney.markets.data.Indicators
import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.Line
import `fun`.harshit.keelmoney.markets.data.MarketRelay
import `fun`.harshit.keelmoney.markets.data.ServerIndicators
import kotlinx.coroutines.delay
import java.util.ArrayList

/** Short status line saying where the candles currently come from: a failing relay, saved candles, or live ticks. */
@Composable
private fun RelayLine(savedAt: Long, modifier: Modifier = Modifier) {
    val status by MarketRelay.status.collectAsState()
    // Tick once a second so the "last tick Ns ago" count keeps moving.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    LaunchedWhileStarted { while (true) { now = System.currentTimeMillis(); delay(1_000) } }
    // -1 means no tick has arrived yet. The clamp keeps a tick stamped later than the local clock
    // from showing a negative age.
    val sinceTick = if (status.lastTickMs > 0) ((now - status.lastTickMs) / 1_000).coerceAtLeast(0) else -1L

    // Branch order sets priority: a failing relay hides the saved-candles notice, which hides the
    // live status.
    when {
        status.failing -> {
            // Adding 999 before dividing rounds up to whole seconds, so 1,500 ms left shows "2s".
            // Once the retry time has passed the value is zero or negative and the countdown is
            // left out.
            val retryIn = ((status.retryAtMs - now + 999) / 1_000)
            l2_2.c(
                buildString {
                    append("Server relay unavailable, retrying")
                    if (retryIn > 0) append(" in ${retryIn}s")
                    if (sinceTick >= 0) append(". Last tick ${sinceTick}s ago")
                },
                modifier,
                w3.a().q)
        }
        savedAt > 0 -> l2_2.c(
            "Showing saved candles from " + java.text.SimpleDateFormat("d MMM HH:mm", java.util.Locale.getDefault())
                .format(java.util.Date(savedAt)) + " while history reloads",
            modifier, w3.a().q)
        sinceTick >= 0 ->
            if (sinceTick > 15) l2_2.c("No live tick for ${sinceTick}s", modifier, w3.a().q)
            else l2_2.c("Live, last tick ${sinceTick}s ago", modifier)
        else -> {}
    }
}

/** Heikin-Ashi transform of a candle series. */
private fun heikin(candles: List<Candle>): List<Candle> {
    val out = ArrayList<Candle>(candles.size)
    candles.forEachIndexed { i, k ->
        val haClose = (k.o + k.h + k.l + k.c) / 4
        // The first open is seeded from the raw candle. Every later open averages the previous
        // Heikin-Ashi open and close, so the input must be in time order and fully processed.
        val haOpen = if (i == 0) (k.o + k.c) / 2 else (out[i - 1].o + out[i - 1].c) / 2
        val haHigh = maxOf(k.h, maxOf(haOpen, haClose))
        val haLow = minOf(k.l, minOf(haOpen, haClose))
        out.add(Candle(t = k.t, o = haOpen, h = haHigh, l = haLow, c = haClose, v = k.v, tb = k.tb))
    }
    return out
}

/**
 * Past the end this yields NaN, which price() shows as "-".
 */
private fun Line.lastOf(i: Int) = v.getOrNull(i) ?: Double.NaN

/** Title, description, parameter names and defaults for editing an indicator instance. */
private fun Inst.editInfo(): EditInfo? {
    if (type.startsWith("srv:")) {
        val s = ServerIndicators.find(type)
            ?: return EditInfo(type.removePrefix("srv:"), "", params.mapIndexed { i, _ -> "Setting ${i + 1}" }, params)
        return EditInfo(s.title, s.description, s.params.map { it.name }, s.params.map { it.default })
    }
    val s = Indicators.spec(type) ?: return null
    return EditInfo(s.name, s.about, s.pNames, s.pDefaults)
}

/** Adds the markets hub as one item of a lazy list. */
fun LazyListScope.marketsItems(sub: String? = null, onSub: ((String) -> Unit)? = null) {
    item { MarketsHub(sub, onSub) }
}

private fun vol(v: Double): String = when {
    v >= 1e9 -> "%.1fB".format(v / 1e9)
    v >= 1e6 -> "%.1fM".format(v / 1e6)
    v >= 1e3 -> "%.1fK".format(v / 1e3)
    else -> "%.0f".format(v)
}

private fun price(p: Double): String = when {
    p.isNaN() -> "-"
    kotlin.math.abs(p) >= 1000 -> "%,.1f".format(p)
    kotlin.math.abs(p) >= 1 -> "%.2f".format(p)
    else -> "%.5f".format(p)
}
