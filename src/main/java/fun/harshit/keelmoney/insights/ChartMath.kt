package `fun`.harshit.keelmoney.insights

import java.time.Instant
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

object ChartMath {

    // ── Constants ────────────────────────────────────────────────────────────

    const val DEFAULT_VISIBLE = 80
    const val MIN_VISIBLE = 12

    // ── Viewport ─────────────────────────────────────────────────────────────

    /**
     * Clamp a window to valid bounds. Handles total=0 and min>total edge cases.
     */
    fun clamp(total: Int, w: Win): Win {
        if (total <= 0) return Win(0, 0)
        // The lower bound is capped at total so that coerceIn never gets min > max, which would
        // throw. With total 5, visible becomes exactly 5.
        val visible = w.visible.coerceIn(MIN_VISIBLE.coerceAtMost(total), total)
        val end = w.end.coerceIn(visible, total)
        return Win(visible, end)
    }

    /**
     * Default window: most recent [DEFAULT_VISIBLE] candles, clamped to [total].
     */
    fun initialWin(total: Int): Win {
        // With total below DEFAULT_VISIBLE, the whole series is shown; a negative total yields an
        // empty window.
        val visible = DEFAULT_VISIBLE.coerceAtMost(total).coerceAtLeast(0)
        return Win(visible, total)
    }

    /**
     * Zoom by [factor] anchored at [focus] (0 = left edge, 1 = right edge, 0.5 = center).
     * Always clamps after computing.
     */
    fun zoom(total: Int, w: Win, factor: Float, focus: Float = 1f): Win {
        // A zero or negative factor would divide by zero or flip the window, so the window is only
        // re-clamped.
        if (total <= 0 || factor <= 0f) return clamp(total, w)
        val newVisible = Math.round(w.visible / factor)
            .coerceIn(MIN_VISIBLE.coerceAtMost(total), total)
        // Keeps the bar under focus fixed on screen: newFirst = first + focus·(visible −
        // newVisible). With first 120, visible 80, focus 0.5 and factor 2, newVisible is 40 and
        // newFirst is 140, so the centre stays at bar 160.
        val newFirst = Math.round(w.visible * focus + w.first - focus * newVisible)
        return clamp(total, Win(newVisible, newFirst + newVisible))
    }

    /**
     * Pan by [candles] bars (positive = right/forward, negative = left/back).
     * Preserves zoom level; clamps to data range.
     */
    fun pan(total: Int, w: Win, candles: Float): Win {
        // Clamping stops a pan at either data edge without changing visible.
        return clamp(total, Win(w.visible, Math.round(candles) + w.end))
    }

    /**
     * Find the nearest candle index from a horizontal pixel offset within the chart.
     */
    fun indexAt(x: Float, w: Win, width: Float): Int {
        val idx = w.first + floor((x / width) * w.visible).toInt()
        // The upper bound never drops below w.first, so coerceIn cannot throw on an empty window.
        // Taps past either edge land on the edge bar.
        return idx.coerceIn(w.first, (w.end - 1).coerceAtLeast(w.first))
    }

    // ── Coordinate geometry ──────────────────────────────────────────────────

    fun xOf(i: Int, w: Win, width: Float): Float =
        (i - w.first + 0.5f) * width / if (w.visible < 1) 1 else w.visible

    /**
     * Inverted because screen y grows downward, so a higher price gets a smaller y when span is
     * positive.
     */
    fun yOf(price: Double, r: PRange, height: Float): Float =
        ((1.0 - (price - r.lo) / r.span) * height).toFloat()

    /**
     * Compute padded price range from visible candles and (optionally) Bollinger bands.
     * Levels within 8% of the price range are also included.
     */
    fun range(c: ChartData, w: Win, showBands: Boolean = true): PRange {
        val first = w.first.coerceAtLeast(0)
        val end = w.end.coerceAtMost(c.candles.size)
        // An empty visible slice still returns a non-zero span, so yOf does not divide by zero.
        if (first >= end) return PRange(0.0, 1.0)
        var lo = Double.MAX_VALUE
        // Uses -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive value.
        var hi = -Double.MAX_VALUE
        for (i in first until end) {
            lo = min(lo, c.candles[i].l)
            hi = max(hi, c.candles[i].h)
        }
        if (showBands) {
            for (i in first until end) {
                c.indicators.bbLower.getOrNull(i)?.let { lo = min(lo, it) }
                c.indicators.bbUpper.getOrNull(i)?.let { hi = max(hi, it) }
            }
        }
        // A flat window (hi == lo) still gets a non-zero base span of max(1, 1% of |hi|). For
        // example, hi = lo = 250 gives 2.5.
        val raw = (hi - lo).takeIf { it > 0 } ?: max(1.0, abs(hi) * 0.01)
        for (lvl in c.levels) {
            // Levels up to 8% of the candle span outside the range widen it. With lo 100 and hi
            // 110, the pad is 0.8, so a level at 110.5 lifts hi to 110.5 but one at 111 does not.
            val pad = 0.08 * raw
            if (lvl.price >= lo - pad && lvl.price <= hi + pad) {
                lo = min(lo, lvl.price)
                hi = max(hi, lvl.price)
            }
        }
        val pad = (hi - lo) * 0.04
        return PRange(lo - pad, hi + pad)
    }

    // ── Binary search ────────────────────────────────────────────────────────

    /**
     * Find the index of the last candle whose time ≤ [t].
     * Returns -1 when all candles are after [t] or the list is empty.
     * O(log n).
     */
    fun candleIndex(candles: List<Candle>, t: Long): Int {
        var lo = 0
        var hi = candles.size - 1
        var result = -1
        // Binary search for the last index with time <= t
        while (lo <= hi) {
            // ushr keeps the midpoint non-negative even if lo + hi overflows Int. The search
            // assumes candles are sorted by t ascending.
            val mid = (lo + hi) ushr 1
            if (candles[mid].t <= t) {
                result = mid
                lo = mid + 1
            } else {
                hi = mid - 1
            }
        }
        return result
    }

    // ── Signals ──────────────────────────────────────────────────────────────

    /**
     * Classify a signal's direction from its type and label.
     * Returns +1 (bullish / BUY), -1 (bearish / SELL), or 0 (neutral).
     * A keyword matches when it appears anywhere in the lowercased text.
     */
    fun signalDir(s: Signal): Int {
        val t = "${s.type} ${s.label}".lowercase()

        val bullKw = listOf(
            "buy", "bull", "long", "oversold", "cross up", "cross_up",
            "crossup", "golden", "breakout_up", "break_up", "bounce", "support",
        )
        val bearKw = listOf(
            "sell", "bear", "short", "overbought", "cross down", "cross_down",
            "crossdown", "death", "breakdown", "reject", "resistance",
        )

        // Plain substring match, so "bearish bounce" hits both lists and scores 0. Any text
        // matching both lists is neutral.
        fun matches(keywords: List<String>) = keywords.any { kw ->
            t.contains(kw)
        }

        val isBull = matches(bullKw)
        val isBear = matches(bearKw)
        return when {
            isBull && !isBear -> 1
            isBear && !isBull -> -1
            else -> 0
        }
    }

    /**
     * Build raw (unclustered) markers: find each signal's bar and anchor the marker
     * at the high (bearish), the low (bullish) or the signal price / close (neutral).
     */
    fun rawMarkers(c: ChartData): List<Marker> =
        c.signals.mapNotNull { s ->
            val i = candleIndex(c.candles, s.t)
            // Signals before the first candle stay at -1 and are dropped.
            val resolved = if (i < 0 && c.candles.isNotEmpty() && s.t < c.candles.first().t) -1 else i
            if (resolved < 0) return@mapNotNull null
            val candle = c.candles[resolved]
            val dir = signalDir(s)
            // Neutral markers use the signal's own price, falling back to the bar close.
            val price = when (dir) {
                -1 -> candle.h
                1 -> candle.l
                else -> s.price ?: candle.c
            }
            Marker(resolved, dir, price, s)
        }

    /**
     * Cluster adjacent same-direction markers within [gap] bars.
     * Keeps the latest marker in each run, carrying the running count.
     */
    fun cluster(ms: List<Marker>, gap: Int = 3): List<Marker> {
        val out = mutableListOf<Marker>()
        for (m in ms.sortedBy { it.index }) {
            val last = out.lastOrNull()
            // Gap is measured from the marker kept last, which is the newer one after a merge, so
            // runs chain. Same-direction markers at 10, 13 and 16 collapse into one at 16.
            if (last != null && last.dir == m.dir && m.index - last.index <= gap) {
                // Replace last with an extended-count copy
                out[out.lastIndex] = m.copy(count = last.count + 1)
            } else {
                out += m
            }
        }
        return out
    }

    /** Public entry point: cluster markers to reduce label clutter. */
    fun markers(c: ChartData): List<Marker> = cluster(rawMarkers(c))

    /**
     * Filter visible levels to those inside [r].
     */
    fun visibleLevels(levels: List<Level>, r: PRange): List<Level> =
        levels.filter { it.price in r.lo..r.hi }

    // ── Label placement ──────────────────────────────────────────────────────

    /**
     * Greedy label placement: tries base y, then k·(h+gap) alternating up/down for k=1..[tries].
     * Returns a list parallel to [boxes] — null entries mean the label was dropped.
     *
     * Order of candidate offsets (in steps of h+gap): 0, -1, 1, -2, 2, -3, 3  (for tries=3)
     */
    fun place(
        boxes: List<LabelBox>,
        bounds: LabelBox,
        tries: Int = 3,
        gap: Float = 1f,
    ): List<LabelBox?> {
        val placed = mutableListOf<LabelBox>()
        // Greedy in list order: earlier boxes claim space first, and a later box is shifted or
        // dropped. Only accepted boxes are checked for overlap.
        return boxes.map { box ->
            // Build candidate list: 0, then ±k·(h+gap) for k=1..tries
            val offsets = buildList {
                add(0f)
                for (k in 1..tries) {
                    add(-k * (box.h + gap))
                    add(k * (box.h + gap))
                }
            }
            val candidate = offsets
                .map { dy -> box.copy(y = box.y + dy) }
                .firstOrNull { b ->
                    b.y >= bounds.y && b.b <= bounds.b &&
                        b.x >= bounds.x && b.r <= bounds.r &&
                        (placed.isEmpty() || placed.none { it.overlaps(b, gap) })
                }
            if (candidate != null) placed += candidate
            candidate
        }
    }

    // ── Readout ──────────────────────────────────────────────────────────────

    /**
     * Provide OHLCV + active indicator values for the candle at index [i].
     * Always returns a non-empty list when c.candles[i] exists.
     */
    fun readout(c: ChartData, i: Int): List<Pair<String, String>> {
        val candle = c.candles.getOrNull(i) ?: return emptyList()
        val ind = c.indicators
        val out = buildList {
            add(Pair("O", Fmt.price(candle.o)))
            add(Pair("H", Fmt.price(candle.h)))
            add(Pair("L", Fmt.price(candle.l)))
            add(Pair("C", Fmt.price(candle.c)))
            // Volume is omitted when it is zero. Indicator rows appear only when their series has
            // a value at i.
            if (candle.v > 0) add(Pair("Vol", Fmt.plain(candle.v, 0)))
            ind.ema20.getOrNull(i)?.let { add(Pair("EMA20", Fmt.price(it))) }
            ind.ema50.getOrNull(i)?.let { add(Pair("EMA50", Fmt.price(it))) }
            ind.ema200.getOrNull(i)?.let { add(Pair("EMA200", Fmt.price(it))) }
            ind.rsi14.getOrNull(i)?.let { add(Pair("RSI", Fmt.plain(it, 1))) }
            ind.macd?.hist?.getOrNull(i)?.let { add(Pair("MACD hist", Fmt.plain(it, 2))) }
        }
        return out
    }

    // ── Summary ──────────────────────────────────────────────────────────────

    /**
     * Plain-language narrative of the visible chart window.
     */
    fun summary(c: ChartData, w: Win, name: String = c.symbol): String {
        if (c.candles.isEmpty()) return "$name ${c.interval} chart. No candles yet."

        // A stale window reaching past the data is pulled back onto the last and first existing
        // candles.
        val lastIdx = (w.end - 1).coerceIn(0, (c.candles.size - 1).coerceAtLeast(0))
        val firstIdx = w.first.coerceIn(0, (c.candles.size - 1).coerceAtLeast(0))
        val lastC = c.candles[lastIdx]
        val firstC = c.candles[firstIdx]
        // Null when the first close is 0, to avoid dividing by zero. First 200 and last 210 gives
        // 5.0.
        val pct = if (firstC.c == 0.0) null
        else (lastC.c / firstC.c - 1) * 100

        return buildString {
            append("$name ${c.interval} chart, ${w.visible} candles. Last ${Fmt.price(lastC.c)}")
            pct?.let {
                val dir = if (it >= 0) ", up " else ", down "
                append(dir + Fmt.pct(abs(it)) + " over the view")
            }
            append('.')

            val lastI = (w.end - 1).coerceIn(0, (c.candles.size - 1).coerceAtLeast(0))
            val e50 = c.indicators.ema50.getOrNull(lastI)
            val e200 = c.indicators.ema200.getOrNull(lastI)
            if (e50 != null) append(if (lastC.c >= e50) " Price is above the 50 average." else " Price is below the 50 average.")
            if (e200 != null) append(if (lastC.c >= e200) " Above the 200 average." else " Below the 200 average.")

            // Nearest support is the highest one at or below the last close; nearest resistance is
            // the lowest one at or above it.
            val support = c.levels.filter { it.isSupport && it.price <= lastC.c }.maxByOrNull { it.price }
            val resist = c.levels.filter { !it.isSupport && it.price >= lastC.c }.minByOrNull { it.price }
            if (support != null) append(" Nearest support ${Fmt.price(support.price)}" + (support.touches?.let { " with $it touches" } ?: "") + ".")
            if (resist != null) append(" Nearest resistance ${Fmt.price(resist.price)}" + (resist.touches?.let { " with $it touches" } ?: "") + ".")

            val rsi = c.indicators.rsi14.getOrNull(lastI)
            if (rsi != null) append(" RSI ${Math.round(rsi)}, ${Tones.rsiWord(rsi)}.")
            // The count covers all signals, but only the first three labels are listed.
            if (c.signals.isNotEmpty()) append(" ${c.signals.size} signals marked: " + c.signals.take(3).joinToString(", ") { it.label } + ".")
        }
    }

    // ── Time axis ────────────────────────────────────────────────────────────

    /**
     * Format an epoch-millisecond timestamp as a human-readable label.
     * Daily: "11 Jul"  Intra-day: "11 Jul 09:15"  (always IST).
     */
    fun timeLabel(t: Long, interval: String): String {
        val dt = Instant.ofEpochMilli(t).atZone(IST)
        val day = dt.dayOfMonth
        // A fixed locale keeps month names and digits independent of the device language.
        val mon = dt.month.getDisplayName(java.time.format.TextStyle.SHORT, Locale.US)
        // Only the exact string "1d" drops the time of day.
        return if (interval == "1d") "$day $mon"
        else "$day $mon ${String.format(Locale.US, "%02d:%02d", dt.hour, dt.minute)}"
    }

    // ── Price ticks ──────────────────────────────────────────────────────────

    /**
     * Generate ~[count] "nice" price tick values spanning [lo, hi].
     * Guards against degenerate lo==hi.
     */
    fun ticks(lo: Double, hi: Double, count: Int = 5): List<Double> {
        val span = hi - lo
        // Fewer than two ticks would make count − 1 zero or negative.
        if (span <= 0 || count < 2) return listOf(lo)
        val raw = span / (count - 1)
        // Step picks the first nice multiple of the power of ten that is at least 80% of the raw
        // step. With lo 100, hi 137 and count 5: raw 9.25, mag 1, step 10, ticks 100, 110, 120,
        // 130.
        val mag = 10.0.pow(Math.floor(ln(raw) / ln(10.0)))
        val sorted = listOf(1.0, 2.0, 2.5, 5.0, 10.0).map { it * mag }
        val step = sorted.firstOrNull { it >= raw * 0.8 } ?: (10 * mag)
        val out = mutableListOf<Double>()
        var v = ceil(lo / step) * step
        // The tolerance keeps a tick landing on hi despite float drift, and output is capped at 12
        // ticks.
        while (v <= hi + 1e-9 * step && out.size < 12) {
            out += v
            v += step
        }
        return out
    }
}
