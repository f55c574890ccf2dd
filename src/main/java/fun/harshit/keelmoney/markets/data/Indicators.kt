/*
 * Turns a list of candles into plot series for chart indicators: overlay lines drawn on the price
 * and standalone panes with their own lines, histogram and guide levels. SPECS is the catalogue of
 * known indicator types with their parameter names and defaults. An Inst's type selects a branch
 * in overlay or pane, which pulls close, high, low and volume arrays from the candles and combines
 * the shared primitives (sma, ema, rma, wma, stdev, highest, lowest, atr and others). Every output
 * array has one slot per candle, with NaN where the window has not filled or the input is
 * degenerate. Nothing is cached between calls, so each call recomputes from scratch.
 */
package `fun`.harshit.keelmoney.markets.data

import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The indicator library. A pure calculation: given candles, produce plot series.
 *
 * Series are returned as aligned double arrays (index-for-index with the
 * candles) where bars without enough history are NaN.
 */
object Indicators {

    /** Default series palette. */
    val PALETTE: LongArray = longArrayOf(ORANGE, BLUE, PINK, GREEN, YELLOW, CYAN, PURPLE, RED)

    /**
     * The defaults listed here are repeated as the fallback arguments to ip and dp in overlay and
     * pane, so a changed default must be changed in both places. The overlay flag decides whether
     * a type is handled by overlay or by pane.
     */
    val SPECS: List<Spec> = listOf(
        // Overlays, drawn over the price.
        sp("sma", "SMA", "Moving averages", overlay = true, about = "Simple moving average",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        sp("ema", "EMA", "Moving averages", overlay = true, about = "Exponential moving average, reacts faster",
            paramNames = listOf("Period"), defaults = listOf(21.0)),
        sp("wma", "WMA", "Moving averages", overlay = true, about = "Weighted moving average, recent bars count more",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        sp("hma", "Hull MA", "Moving averages", overlay = true, about = "Hull moving average: fast and smooth",
            paramNames = listOf("Period"), defaults = listOf(21.0)),
        sp("dema", "DEMA", "Moving averages", overlay = true, about = "Double exponential moving average",
            paramNames = listOf("Period"), defaults = listOf(21.0)),
        sp("tema", "TEMA", "Moving averages", overlay = true, about = "Triple exponential moving average",
            paramNames = listOf("Period"), defaults = listOf(21.0)),
        sp("vwma", "VWMA", "Moving averages", overlay = true, about = "Volume-weighted moving average",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        sp("vwap", "VWAP", "Moving averages", overlay = true, about = "Volume-weighted average price over the loaded candles"),
        sp("supertrend", "Supertrend", "Trend", overlay = true, about = "ATR trailing stop that flips with the trend",
            paramNames = listOf("ATR period", "Multiplier"), defaults = listOf(10.0, 3.0)),
        sp("psar", "Parabolic SAR", "Trend", overlay = true, about = "Dots that trail price and flip on reversals",
            paramNames = listOf("Step", "Max step"), defaults = listOf(0.02, 0.2)),
        sp("ichimoku", "Ichimoku (unshifted)", "Trend", overlay = true, about = "Tenkan, Kijun and the two cloud edges",
            paramNames = listOf("Tenkan", "Kijun", "Senkou B"), defaults = listOf(9.0, 26.0, 52.0)),
        sp("boll", "Bollinger Bands", "Channels", overlay = true, about = "Mean +/- N standard deviations",
            paramNames = listOf("Period", "Std devs"), defaults = listOf(20.0, 2.0)),
        sp("keltner", "Keltner Channel", "Channels", overlay = true, about = "EMA +/- N times ATR",
            paramNames = listOf("EMA period", "ATR period", "Multiplier"), defaults = listOf(20.0, 10.0, 2.0)),
        sp("donchian", "Donchian Channel", "Channels", overlay = true, about = "Highest high and lowest low of N bars",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        sp("envelope", "Envelope", "Channels", overlay = true, about = "SMA +/- a fixed percent",
            paramNames = listOf("Period", "Percent"), defaults = listOf(20.0, 2.5)),

        // Pane indicators, drawn in their own panes.
        sp("rsi", "RSI", "Momentum", false, about = "Overbought above 70, oversold below 30",
            paramNames = listOf("Period"), defaults = listOf(14.0)),
        sp("macd", "MACD", "Momentum", false, about = "Trend momentum with signal line and histogram",
            paramNames = listOf("Fast", "Slow", "Signal"), defaults = listOf(12.0, 26.0, 9.0)),
        sp("ppo", "PPO", "Momentum", false, about = "MACD in percent, comparable across prices",
            paramNames = listOf("Fast", "Slow", "Signal"), defaults = listOf(12.0, 26.0, 9.0)),
        sp("stoch", "Stochastic", "Momentum", false, about = "Where the close sits in the recent range",
            paramNames = listOf("%K period", "%K smoothing", "%D"), defaults = listOf(14.0, 3.0, 3.0)),
        sp("stochrsi", "Stochastic RSI", "Momentum", false, about = "Stochastic applied to the RSI",
            paramNames = listOf("RSI period", "Stoch period", "%K", "%D"), defaults = listOf(14.0, 14.0, 3.0, 3.0)),
        sp("cci", "CCI", "Momentum", false, about = "Commodity channel index",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        sp("willr", "Williams %R", "Momentum", false, about = "Fast overbought/oversold reading",
            paramNames = listOf("Period"), defaults = listOf(14.0)),
        sp("roc", "ROC", "Momentum", false, about = "Percent change over N bars",
            paramNames = listOf("Period"), defaults = listOf(12.0)),
        sp("mom", "Momentum", "Momentum", false, about = "Price change over N bars",
            paramNames = listOf("Period"), defaults = listOf(10.0)),
        sp("cmo", "Chande Momentum", "Momentum", false, about = "Momentum from -100 to 100",
            paramNames = listOf("Period"), defaults = listOf(14.0)),
        sp("trix", "TRIX", "Momentum", false, about = "Rate of change of a triple EMA",
            paramNames = listOf("Period"), defaults = listOf(15.0)),
        sp("ao", "Awesome Oscillator", "Momentum", false, about = "Fast minus slow average of the bar midpoints",
            paramNames = listOf("Fast", "Slow"), defaults = listOf(5.0, 34.0)),
        sp("aroon", "Aroon", "Trend strength", false, about = "Time since the high and the low",
            paramNames = listOf("Period"), defaults = listOf(25.0)),
        sp("adx", "ADX (+DI/-DI)", "Trend strength", false, about = "Trend strength, above 25 is a strong trend",
            paramNames = listOf("Period"), defaults = listOf(14.0)),
        sp("atr", "ATR", "Volatility", false, about = "Average true range, the typical bar size",
            paramNames = listOf("Period"), defaults = listOf(14.0)),
        sp("bbw", "Bollinger Width", "Volatility", false, about = "How wide the bands are; low means a squeeze",
            paramNames = listOf("Period", "Std devs"), defaults = listOf(20.0, 2.0)),
        sp("pctb", "Bollinger %B", "Volatility", false, about = "Where price sits inside the bands",
            paramNames = listOf("Period", "Std devs"), defaults = listOf(20.0, 2.0)),
        sp("stdev", "Std Dev", "Volatility", false, about = "Standard deviation of closes",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        sp("hv", "Historical volatility", "Volatility", false, about = "Standard deviation of returns in percent",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        sp("zscore", "Z-score", "Volatility", false, about = "How many standard deviations price is from its mean",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        sp("obv", "OBV", "Volume", false, about = "On-balance volume"),
        sp("ad", "Accumulation/Distribution", "Volume", false, about = "Running money flow volume"),
        sp("mfi", "MFI", "Volume", false, about = "Money flow index: RSI with volume",
            paramNames = listOf("Period"), defaults = listOf(14.0)),
        sp("cmf", "Chaikin Money Flow", "Volume", false, about = "Buying versus selling pressure",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
        // Order-flow series read the taker-buy volume attached to each
        // candle; without it there is nothing to plot.
        sp("delta", "Volume delta (Binance)", "Order flow", false,
            about = "Taker buy volume minus taker sell volume in each candle"),
        sp("cvd", "Cumulative volume delta (Binance)", "Order flow", false,
            about = "Running total of the volume delta: who has been more aggressive"),
        sp("volsma", "Volume + average", "Volume", false, about = "Volume bars with their moving average",
            paramNames = listOf("Period"), defaults = listOf(20.0)),
    )

    /** The spec for [type], or null if it is not one this build knows. */
    fun spec(type: String): Spec? {
        // Linear scan that returns the first spec whose type matches exactly; an unknown type
        // gives null.
        return SPECS.firstOrNull { it.type == type }
    }

    /**
     * The display label for an instance: "RSI (14)", "Bollinger Bands (20,2)".
     */
    fun label(i: Inst): String {
        // Types carrying the server prefix are labelled by ServerIndicators, not from SPECS.
        if (i.type.startsWith(ServerIndicators.PREFIX)) return ServerIndicators.label(i)
        val spec = spec(i.type)
        // An unknown type falls back to its raw type string as the name.
        val base = spec?.name ?: i.type
        // With no params there is no bracket at all. Otherwise values are comma-joined with no
        // spaces, so params 20.0 and 2.0 give " (20,2)" while 2.5 stays "2.5".
        val args = if (i.params.isEmpty()) "" else " (${i.params.joinToString(",") {
            // Whole numbers print without a decimal part.
            val whole = it.toLong()
            if (it == whole.toDouble()) whole.toString() else it.toString()
        }})"
        return "$base$args"
    }

    /**
     * The line series an overlay instance plots; empty for types that are
     * not overlays.
     */
    fun overlay(inst: Inst, c: List<Candle>, color: Long): List<Line> {
        // Missing params fall back to the defaults passed to ip and dp, so an Inst with an empty
        // params list still plots with the catalogue defaults.
        val p = inst.params
        val label = label(inst)
        // Per-bar price arrays indexed like the candles, so every series stays aligned with c.
        val close = DoubleArray(c.size) { c[it].c }
        val highs = DoubleArray(c.size) { c[it].h }
        val lows = DoubleArray(c.size) { c[it].l }
        return when (inst.type) {
            "sma" -> listOf(Line(label, sma(close, ip(p, 0, 20)), color))
            "ema" -> listOf(Line(label, ema(close, ip(p, 0, 21)), color))
            "wma" -> listOf(Line(label, wma(close, ip(p, 0, 20)), color))
            "hma" -> {
                // Hull MA: a WMA of (2 × WMA(n/2) − WMA(n)) over √n bars. For n = 21 the windows
                // are 10, 21 and 4, because the square root 4.58 is truncated.
                val n = ip(p, 0, 21)
                // maxOf keeps the half window at 1 or more when n is 1.
                val half = wma(close, maxOf(1, n / 2))
                val full = wma(close, n)
                val diff = DoubleArray(close.size) { 2 * half[it] - full[it] }
                listOf(Line(label, wma(diff, maxOf(1, sqrt(n.toDouble()).toInt())), color))
            }
            "dema" -> {
                val n = ip(p, 0, 21)
                // DEMA = 2·EMA − EMA(EMA). Because smooth skips the leading NaNs, e2 starts only
                // once e1 has n values, so the line begins at index 2n − 2.
                val e1 = ema(close, n); val e2 = ema(e1, n)
                listOf(Line(label, DoubleArray(close.size) { 2 * e1[it] - e2[it] }, color))
            }
            "tema" -> {
                val n = ip(p, 0, 21)
                // TEMA = 3·e1 − 3·e2 + e3, and it first appears after three seeding stages (index
                // 3n − 3).
                val e1 = ema(close, n); val e2 = ema(e1, n); val e3 = ema(e2, n)
                listOf(Line(label, DoubleArray(close.size) { 3 * e1[it] - 3 * e2[it] + e3[it] }, color))
            }
            "vwma" -> {
                val n = ip(p, 0, 20)
                // Volume-weighted mean of the last n closes. Bars before a full window are NaN.
                val out = DoubleArray(close.size) { i ->
                    if (i < n - 1) Double.NaN else {
                        var pv = 0.0; var vv = 0.0
                        for (k in 0 until n) { val j = i - k; pv += c[j].c * c[j].v; vv += c[j].v }
                        // A window whose volume totals zero has no weighting, so it yields NaN
                        // instead of dividing by zero.
                        if (vv > 0) pv / vv else Double.NaN
                    }
                }
                listOf(Line(label, out, color))
            }
            "vwap" -> {
                // Session-less VWAP over the loaded window: cumulative
                // typical-price times volume over cumulative volume.
                var pv = 0.0; var vv = 0.0
                // The running sums are captured by the initializer, which the language runs for
                // index 0, 1, 2… in order, so each slot holds the cumulative value up to that bar.
                val out = DoubleArray(c.size) { i ->
                    val tp = (c[i].h + c[i].l + c[i].c) / 3
                    pv += tp * c[i].v; vv += c[i].v
                    // Leading zero-volume bars stay NaN until some volume arrives.
                    if (vv > 0) pv / vv else Double.NaN
                }
                listOf(Line(label, out, color))
            }
            "supertrend" -> listOf(Line(label, supertrend(c, ip(p, 0, 10), dp(p, 1, 3.0)), color, 2f))
            "psar" -> listOf(Line(label, psar(c, dp(p, 0, 0.02), dp(p, 1, 0.2)), color, 1f))
            "boll" -> {
                // The mid band is always grey. Only the outer bands take the instance colour.
                val n = ip(p, 0, 20); val k = dp(p, 1, 2.0)
                val basis = sma(close, n); val sd = stdev(close, n)
                listOf(
                    Line("$label mid", basis, GREY),
                    Line("$label upper", DoubleArray(close.size) { basis[it] + k * sd[it] }, color),
                    Line("$label lower", DoubleArray(close.size) { basis[it] - k * sd[it] }, color),
                )
            }
            "keltner" -> {
                // The EMA period and the ATR period are separate params (0 and 1), and the
                // multiplier is param 2.
                val mid = ema(close, ip(p, 0, 20)); val a = atr(c, ip(p, 1, 10)); val m = dp(p, 2, 2.0)
                listOf(
                    Line("$label mid", mid, GREY),
                    Line("$label upper", DoubleArray(close.size) { mid[it] + m * a[it] }, color),
                    Line("$label lower", DoubleArray(close.size) { mid[it] - m * a[it] }, color),
                )
            }
            "donchian" -> {
                val n = ip(p, 0, 20)
                // Both the highest and the lowest windows include the current bar, so price can
                // touch but never close outside the channel.
                val up = highest(highs, n); val dn = lowest(lows, n)
                listOf(
                    Line("$label high", up, GREEN),
                    Line("$label low", dn, RED),
                    Line("$label mid", DoubleArray(close.size) { (up[it] + dn[it]) / 2 }, GREY),
                )
            }
            "envelope" -> {
                val basis = sma(close, ip(p, 0, 20)); val pct = dp(p, 1, 2.5) / 100
                listOf(
                    Line("$label upper", DoubleArray(close.size) { basis[it] * (1 + pct) }, color),
                    Line("$label lower", DoubleArray(close.size) { basis[it] * (1 - pct) }, color),
                )
            }
            "ichimoku" -> {
                // midAt looks back n bars plus the current one, so one is subtracted to make a
                // period of 9 cover exactly 9 bars.
                val t = ip(p, 0, 9) - 1; val k = ip(p, 1, 26) - 1; val b = ip(p, 2, 52) - 1
                // All four lines are plotted at the bar where they are computed, with no forward
                // shift of the spans.
                val tenkan = DoubleArray(close.size) { midAt(highs, lows, it, t) }
                val kijun = DoubleArray(close.size) { midAt(highs, lows, it, k) }
                listOf(
                    Line("Tenkan", tenkan, BLUE),
                    Line("Kijun", kijun, RED),
                    Line("Span A", DoubleArray(close.size) { (tenkan[it] + kijun[it]) / 2 }, GREEN, 1f),
                    Line("Span B", DoubleArray(close.size) { midAt(highs, lows, it, b) }, ORANGE, 1f),
                )
            }
            else -> emptyList()
        }
    }

    /**
     * The standalone pane for a panel-style indicator, or null for overlays
     * and unknown types. The levels are the conventional fixed levels (RSI
     * 30/70 etc.).
     */
    fun pane(inst: Inst, c: List<Candle>): Pane? {
        // Same per-bar arrays as overlay, plus volume, which several pane types need.
        val p = inst.params
        val label = label(inst)
        val close = DoubleArray(c.size) { c[it].c }
        val highs = DoubleArray(c.size) { c[it].h }
        val lows = DoubleArray(c.size) { c[it].l }
        val vol = DoubleArray(c.size) { c[it].v }
        // Overlay types fall through to else and return null, as do unknown ones.
        return when (inst.type) {
            "rsi" -> {
                val r = rsi(close, ip(p, 0, 14))
                Pane(label, listOf(Line("RSI", r, PURPLE)), levels = listOf(30.0, 70.0), lo = 0.0, hi = 100.0)
            }
            "macd" -> {
                // The MACD line is fast EMA minus slow EMA; the histogram is MACD minus its signal
                // EMA.
                val macd = sub(ema(close, ip(p, 0, 12)), ema(close, ip(p, 1, 26)))
                val sig = ema(macd, ip(p, 2, 9))
                Pane(label, listOf(Line("MACD", macd, BLUE), Line("Signal", sig, ORANGE)), hist = sub(macd, sig))
            }
            "stoch" -> {
                // %K is the raw stochastic smoothed by an SMA (param 1), and %D is a further SMA
                // of %K (param 2).
                val k = sma(stochOf(close, highs, lows, ip(p, 0, 14)), ip(p, 1, 3))
                val d = sma(k, ip(p, 2, 3))
                Pane(label, listOf(Line("%K", k, BLUE), Line("%D", d, ORANGE)),
                    levels = listOf(20.0, 80.0), lo = 0.0, hi = 100.0)
            }
            "atr" -> Pane(label, listOf(Line("ATR", atr(c, ip(p, 0, 14)), ORANGE)))
            "adx" -> {
                val n = ip(p, 0, 14)
                val tr = trueRange(c)
                // Upward and downward moves from the previous bar. Bar 0 has no predecessor and
                // gets zero.
                val up = DoubleArray(close.size) { i -> if (i == 0) 0.0 else highs[i] - highs[i - 1] }
                val dn = DoubleArray(close.size) { i -> if (i == 0) 0.0 else lows[i - 1] - lows[i] }
                // Only the larger of the two moves counts, and only when it is positive. On an
                // equal or inside bar both are zero.
                val plusDm = DoubleArray(close.size) { if (it != 0 && up[it] > dn[it] && up[it] > 0) up[it] else 0.0 }
                val minDm = DoubleArray(close.size) { if (it != 0 && dn[it] > up[it] && dn[it] > 0) dn[it] else 0.0 }
                // All three are Wilder-smoothed with the same period, so they seed at the same
                // index.
                val trS = rma(tr, n); val pS = rma(plusDm, n); val mS = rma(minDm, n)
                // A zero smoothed true range makes this an infinity or NaN, which the dx step
                // below filters out.
                val pdi = DoubleArray(close.size) { 100 * pS[it] / trS[it] }
                val mdi = DoubleArray(close.size) { 100 * mS[it] / trS[it] }
                // DX = 100·|+DI − −DI| / (+DI + −DI). NaN or zero-sum bars become NaN, which rma
                // then skips.
                val dx = DoubleArray(close.size) { i ->
                    if (pdi[i].isNaN() || mdi[i].isNaN() || pdi[i] + mdi[i] == 0.0) Double.NaN
                    else 100 * abs(pdi[i] - mdi[i]) / (pdi[i] + mdi[i])
                }
                // ADX is the Wilder average of DX, so it first appears about 2n − 1 bars in.
                Pane(label, listOf(Line("ADX", rma(dx, n), YELLOW, 2f), Line("+DI", pdi, GREEN, 1f), Line("-DI", mdi, RED, 1f)),
                    levels = listOf(25.0), lo = 0.0)
            }
            "stochrsi" -> {
                val r = rsi(close, ip(p, 0, 14))
                // The RSI serves as the value, the high and the low of the stochastic, so %K
                // measures where RSI sits in its own n-bar range.
                val k = sma(stochOf(r, r, r, ip(p, 1, 14)), ip(p, 2, 3))
                val d = sma(k, ip(p, 3, 3))
                Pane(label, listOf(Line("%K", k, BLUE), Line("%D", d, ORANGE)),
                    levels = listOf(20.0, 80.0), lo = 0.0, hi = 100.0)
            }
            "cci" -> {
                val n = ip(p, 0, 20)
                val tp = DoubleArray(close.size) { (highs[it] + lows[it] + close[it]) / 3 }
                val basis = sma(tp, n)
                // CCI = (TP − SMA) / (0.015 × mean absolute deviation), with the deviation taken
                // around the current SMA over the same n bars.
                val out = DoubleArray(close.size) { i ->
                    if (i < n - 1 || basis[i].isNaN()) Double.NaN else {
                        var md = 0.0
                        for (k in 0 until n) md += abs(tp[i - k] - basis[i])
                        // A window with zero deviation (all typical prices equal) gives 0, not a
                        // division by zero.
                        if (md == 0.0) 0.0 else (tp[i] - basis[i]) / (0.015 * md / n)
                    }
                }
                Pane(label, listOf(Line("CCI", out, CYAN)), levels = listOf(-100.0, 100.0))
            }
            "willr" -> {
                val n = ip(p, 0, 14)
                val hh = highest(highs, n); val ll = lowest(lows, n)
                // Williams %R runs from −100 (close at the low) to 0 (close at the high). A flat
                // range gives NaN.
                val out = DoubleArray(close.size) { i ->
                    if (hh[i].isNaN() || hh[i] == ll[i]) Double.NaN else -100 * (hh[i] - close[i]) / (hh[i] - ll[i])
                }
                Pane(label, listOf(Line("%R", out, PINK)),
                    levels = listOf(-80.0, -20.0), lo = -100.0, hi = 0.0)
            }
            "roc" -> {
                val n = ip(p, 0, 12)
                // Percent change against n bars back; for example 110 against 100 gives 10. A zero
                // base gives NaN.
                val out = DoubleArray(close.size) { i ->
                    if (i < n || close[i - n] == 0.0) Double.NaN else 100 * (close[i] / close[i - n] - 1)
                }
                Pane(label, listOf(Line("ROC %", out, GREEN)), levels = listOf(0.0))
            }
            "mom" -> {
                val n = ip(p, 0, 10)
                val out = DoubleArray(close.size) { i -> if (i < n) Double.NaN else close[i] - close[i - n] }
                Pane(label, listOf(Line("MOM", out, GREEN)), levels = listOf(0.0))
            }
            "ppo" -> {
                val f = ema(close, ip(p, 0, 12)); val s = ema(close, ip(p, 1, 26))
                // PPO is the EMA gap as a percent of the slow EMA. Its NaN warm-up comes from s.
                val out = DoubleArray(close.size) { 100 * (f[it] - s[it]) / s[it] }
                val sig = ema(out, ip(p, 2, 9))
                Pane(label, listOf(Line("PPO", out, BLUE), Line("Signal", sig, ORANGE)), sub(out, sig))
            }
            "cmo" -> {
                val n = ip(p, 0, 14)
                // Needs i ≥ n so that the oldest difference can read close[i − n].
                val out = DoubleArray(close.size) { i ->
                    if (i < n) Double.NaN else {
                        var up = 0.0; var dn = 0.0
                        // Up moves and down moves are summed separately as positive amounts over
                        // the last n one-bar differences.
                        for (k in 0 until n) { val d = close[i - k] - close[i - k - 1]; if (d > 0) up += d else dn -= d }
                        if (up + dn == 0.0) 0.0 else 100 * (up - dn) / (up + dn)
                    }
                }
                Pane(label, listOf(Line("CMO", out, PINK)), levels = listOf(-50.0, 50.0), lo = -100.0, hi = 100.0)
            }
            "trix" -> {
                val n = ip(p, 0, 15)
                // TRIX is the one-bar percent change of a triple-smoothed EMA. A zero or NaN
                // previous value gives NaN.
                val e3 = ema(ema(ema(close, n), n), n)
                val out = DoubleArray(close.size) { i ->
                    if (i == 0 || e3[i].isNaN() || e3[i - 1].isNaN() || e3[i - 1] == 0.0) Double.NaN
                    else 100 * (e3[i] / e3[i - 1] - 1)
                }
                Pane(label, listOf(Line("TRIX %", out, BLUE)), levels = listOf(0.0))
            }
            "ao" -> {
                val med = DoubleArray(close.size) { (highs[it] + lows[it]) / 2 }
                // AO is plotted both as a line and as the histogram.
                val ao = sub(sma(med, ip(p, 0, 5)), sma(med, ip(p, 1, 34)))
                Pane(label, listOf(Line("AO", ao, GREY, 1f)), hist = ao)
            }
            "aroon" -> {
                val n = ip(p, 0, 25)
                val up = DoubleArray(close.size) { i ->
                    if (i < n) Double.NaN else {
                        // Scans n + 1 bars; k is how many bars back the highest high sits. The >=
                        // comparison lets a tie move best to the older bar.
                        var best = 0; for (k in 0..n) if (highs[i - k] >= highs[i - best]) best = k
                        // 100 when the extreme is on the current bar and 0 when it is n bars back;
                        // for n = 25 and best = 5 the value is 80.
                        100.0 * (n - best) / n
                    }
                }
                val dn = DoubleArray(close.size) { i ->
                    if (i < n) Double.NaN else {
                        var best = 0; for (k in 0..n) if (lows[i - k] <= lows[i - best]) best = k
                        100.0 * (n - best) / n
                    }
                }
                Pane(label, listOf(Line("Up", up, GREEN), Line("Down", dn, RED)), lo = 0.0, hi = 100.0)
            }
            "bbw" -> {
                val n = ip(p, 0, 20); val k = dp(p, 1, 2.0)
                val basis = sma(close, n); val sd = stdev(close, n)
                // Band width relative to the mid band: (upper − lower) / mid = 2·k·sd / sma.
                val out = DoubleArray(close.size) { 2 * k * sd[it] / basis[it] }
                Pane(label, listOf(Line("BBW", out, CYAN)))
            }
            "pctb" -> {
                val n = ip(p, 0, 20); val k = dp(p, 1, 2.0)
                val basis = sma(close, n); val sd = stdev(close, n)
                val out = DoubleArray(close.size) { i ->
                    val width = 2 * k * sd[i]
                    // %B is 0 at the lower band and 1 at the upper. NaN or zero width gives NaN.
                    if (width.isNaN() || width == 0.0) Double.NaN else (close[i] - (basis[i] - sd[i] * k)) / width
                }
                Pane(label, listOf(Line("%B", out, CYAN)), levels = listOf(0.0, 1.0))
            }
            "stdev" -> Pane(label, listOf(Line("StdDev", stdev(close, ip(p, 0, 20)), PURPLE)))
            "hv" -> {
                val n = ip(p, 0, 20)
                // One-bar log returns. A non-positive close would make the log undefined, so those
                // bars are NaN.
                val ret = DoubleArray(close.size) { i ->
                    if (i == 0 || close[i - 1] <= 0 || close[i] <= 0) Double.NaN else ln(close[i] / close[i - 1])
                }
                // The per-bar standard deviation of returns times 100; it is not annualised.
                // Because return 0 is NaN, the first value appears at index n.
                Pane(label, listOf(Line("HV %", stdev(ret, n).let { s -> DoubleArray(s.size) { i -> s[i] * 100 } }, ORANGE)))
            }
            "zscore" -> {
                val n = ip(p, 0, 20)
                val mean = sma(close, n); val sd = stdev(close, n)
                val out = DoubleArray(close.size) { i ->
                    if (sd[i].isNaN() || sd[i] == 0.0) Double.NaN else (close[i] - mean[i]) / sd[i]
                }
                Pane(label, listOf(Line("Z", out, PINK)), levels = listOf(-2.0, 0.0, 2.0))
            }
            "obv" -> {
                val out = DoubleArray(close.size)
                var run = 0.0
                // Bar 0 starts the running total at zero. Each later bar adds or subtracts its
                // volume by the direction of the close; an unchanged close adds nothing.
                for (i in close.indices) {
                    if (i > 0) run += when { close[i] > close[i - 1] -> vol[i]; close[i] < close[i - 1] -> -vol[i]; else -> 0.0 }
                    out[i] = run
                }
                Pane(label, listOf(Line("OBV", out, BLUE)))
            }
            "ad" -> {
                val out = DoubleArray(close.size)
                var run = 0.0
                for (i in close.indices) {
                    val range = highs[i] - lows[i]
                    // The close-location multiplier runs from +1 (close at the high) to −1 (close
                    // at the low) and is scaled by volume. A zero-range bar adds nothing.
                    run += (if (range == 0.0) 0.0 else ((close[i] - lows[i]) - (highs[i] - close[i])) / range) * vol[i]
                    out[i] = run
                }
                Pane(label, listOf(Line("A/D", out, GREEN)))
            }
            "mfi" -> {
                val n = ip(p, 0, 14)
                val tp = DoubleArray(close.size) { (highs[it] + lows[it] + close[it]) / 3 }
                // i ≥ n guarantees that tp[idx − 1] exists for the oldest bar in the window.
                val out = DoubleArray(close.size) { i ->
                    if (i < n) Double.NaN else {
                        var pos = 0.0; var neg = 0.0
                        for (k in 0 until n) {
                            val idx = i - k; val flow = tp[idx] * vol[idx]
                            // Flow is classed by the move of the typical price. An unchanged
                            // typical price counts toward neither side.
                            if (tp[idx] > tp[idx - 1]) pos += flow else if (tp[idx] < tp[idx - 1]) neg += flow
                        }
                        // With no negative flow the index pins at 100. Otherwise this is the
                        // RSI-style formula applied to money-flow ratios.
                        if (neg == 0.0) 100.0 else 100 - 100 / (1 + pos / neg)
                    }
                }
                Pane(label, listOf(Line("MFI", out, PURPLE)), levels = listOf(20.0, 80.0), lo = 0.0, hi = 100.0)
            }
            "cmf" -> {
                val n = ip(p, 0, 20)
                // CMF is the sum of close-location-weighted volume over the sum of volume across n
                // bars. Zero total volume gives NaN.
                val out = DoubleArray(close.size) { i ->
                    if (i < n - 1) Double.NaN else {
                        var mfv = 0.0; var v = 0.0
                        for (k in 0 until n) {
                            val idx = i - k; val range = highs[idx] - lows[idx]
                            val mult = if (range == 0.0) 0.0 else ((close[idx] - lows[idx]) - (highs[idx] - close[idx])) / range
                            mfv += mult * vol[idx]; v += vol[idx]
                        }
                        if (v == 0.0) Double.NaN else mfv / v
                    }
                }
                Pane(label, listOf(Line("CMF", out, GREEN)), levels = listOf(0.0))
            }
            "volsma" -> {
                val n = ip(p, 0, 20)
                // The title is built from n rather than from label. Raw volume is the histogram,
                // and its SMA is the line.
                Pane("Volume ($n)", listOf(Line("Average", sma(vol, n), ORANGE)), hist = vol)
            }
            "delta", "cvd" -> {
                // Both read the taker-buy volume attached to each candle.
                if (c.none { !it.tb.isNaN() }) return null
                // Taker sell volume is total volume minus taker buy, so delta = tb − (v − tb) =
                // 2·tb − v. For v = 10 and tb = 7 that gives 4.
                val delta = DoubleArray(close.size) { i ->
                    val tb = c[i].tb
                    if (tb.isNaN()) Double.NaN else 2 * tb - vol[i]
                }
                // The early return above means these panes exist only when at least one candle
                // carries taker-buy volume.
                if (inst.type == "delta") {
                    Pane(label, listOf(Line("Delta", delta, GREY, 1f)), hist = delta)
                } else {
                    var run = 0.0
                    // Bars without taker-buy volume add nothing but still show the running total,
                    // so the CVD line has no gaps.
                    val cvd = DoubleArray(close.size) { i ->
                        if (!delta[i].isNaN()) run += delta[i]
                        run
                    }
                    Pane(label, listOf(Line("CVD", cvd, CYAN)))
                }
            }
            else -> null
        }
    }

    /**
     * Spread (A - B) and ratio (A / B) panes of one instrument's closes
     * against another's, matched by candle time.
     */
    fun spreadPanes(a: List<Candle>, b: List<Candle>, nameB: String): List<Pane> {
        // Maps time to close for B. If B repeats a time, associateBy keeps the last one.
        val byTime = b.associateBy({ it.t }, { it.c })
        // Output follows A's indices. A bar of A with no B candle at the same time gives null on
        // the B side.
        fun pair(i: Int): Pair<Double?, Double?> = a[i].c to byTime[a[i].t]
        // An unmatched time gives NaN in both panes, and a zero B close gives NaN in the ratio.
        val gap = DoubleArray(a.size) { val (x, y) = pair(it); if (x == null || y == null) Double.NaN else x - y }
        val ratio = DoubleArray(a.size) { val (x, y) = pair(it); if (x == null || y == null || y == 0.0) Double.NaN else x / y }
        return listOf(
            Pane("Spread vs $nameB (A - B)", listOf(Line("A-B", gap, YELLOW)), levels = listOf(0.0)),
            Pane("Ratio vs $nameB (A / B)", listOf(Line("A/B", ratio, CYAN))),
        )
    }

    // ---- Series primitives ----

    private const val NAN = Double.NaN
    /**
     * Being compile-time constants, these colours can be referenced by PALETTE and SPECS above
     * their declaration.
     */
    private const val BLUE = 0xFF42A5F5
    private const val CYAN = 0xFF26C6DA
    private const val GREEN = 0xFF66BB6A
    private const val GREY = 0xFF9E9E9E
    private const val ORANGE = 0xFFFFA726
    private const val PINK = 0xFFEC407A
    private const val PURPLE = 0xFFAB47BC
    private const val RED = 0xFFEF5350
    private const val YELLOW = 0xFFFFEE58

    /** Trailing simple moving average, NaN until the window fills. */
    fun sma(x: DoubleArray, n: Int): DoubleArray {
        // Every output slot starts as NaN and is filled only once a full window of non-NaN values
        // exists.
        val out = DoubleArray(x.size) { NAN }
        var sum = 0.0
        var count = 0
        for (i in x.indices) {
            // A NaN input resets the window, so the average restarts n bars after any gap.
            if (!x[i].isNaN()) { sum += x[i]; count++ } else { sum = 0.0; count = 0 }
            // Once the run has n + 1 values, the value leaving the window is dropped. For n = 3
            // and x = 1, 2, 3, 4, bar 3 goes 10 → 9 and outputs 3.
            if (i >= n && !x[i - n].isNaN() && count > n) { sum -= x[i - n]; count-- }
            // The divisor is n, not count, which is exact because count equals n here.
            if (count >= n) out[i] = sum / n
        }
        return out
    }

    /** Exponentially smoothed with [alpha], seeded by the mean of the first [n] values. */
    private fun smooth(x: DoubleArray, n: Int, alpha: Double): DoubleArray {
        // Shared by ema and rma. Only alpha differs: 2/(n+1) for ema and 1/n for rma.
        val out = DoubleArray(x.size) { NAN }
        var acc = NAN
        var seedSum = 0.0
        var seedN = 0
        for (i in x.indices) {
            // NaN inputs are skipped without resetting, and their outputs stay NaN. Leading NaNs
            // from a previous smoothing only delay the seed.
            if (x[i].isNaN()) continue
            // The first output is the plain mean of the first n valid values, at the n-th of them.
            if (acc.isNaN()) {
                seedSum += x[i]; seedN++
                if (seedN == n) { acc = seedSum / n; out[i] = acc }
            } else {
                // Standard recursive step acc + alpha·(x − acc).
                acc = (x[i] - acc) * alpha + acc
                out[i] = acc
            }
        }
        return out
    }

    /** Standard exponential moving average (the "ema" / MACD line). */
    fun ema(x: DoubleArray, n: Int) = smooth(x, n, 2.0 / (n + 1))

    /** Wilder's smoothing (the "rma" used by RSI / ATR / ADX). */
    fun rma(x: DoubleArray, n: Int) = smooth(x, n, 1.0 / n)

    /**
     * Linearly weighted average: the newest bar has weight n and the oldest weight 1. Any NaN in
     * the window leaves that slot NaN.
     */
    fun wma(x: DoubleArray, n: Int): DoubleArray {
        val out = DoubleArray(x.size) { NAN }
        // The sum of the weights 1..n; for n = 3 it is 6, so the result is (3·x[i] + 2·x[i−1] +
        // x[i−2]) / 6.
        val denom = n * (n + 1) / 2.0
        for (i in x.indices) {
            if (i < n - 1) continue
            var s = 0.0
            var ok = true
            for (k in 0 until n) {
                val v = x[i - k]
                if (v.isNaN()) { ok = false; break }
                s += v * (n - k)
            }
            if (ok) out[i] = s / denom
        }
        return out
    }

    /**
     * Population standard deviation (divided by n) over a trailing window of n. Any NaN in the
     * window leaves the slot NaN.
     */
    private fun stdev(x: DoubleArray, n: Int): DoubleArray {
        val out = DoubleArray(x.size) { NAN }
        for (i in x.indices) {
            if (i < n - 1) continue
            var s = 0.0
            var s2 = 0.0
            var ok = true
            for (k in 0 until n) {
                val v = x[i - k]
                if (v.isNaN()) { ok = false; break }
                s += v; s2 += v * v
            }
            // Computed as √(E[x²] − mean²), with max(0, …) keeping rounding from producing a
            // negative under the root.
            if (ok) { val m = s / n; out[i] = sqrt(max(0.0, s2 / n - m * m)) }
        }
        return out
    }

    /**
     * Element-wise difference. A NaN on either side gives NaN, which keeps warm-up gaps aligned.
     */
    private fun sub(a: DoubleArray, b: DoubleArray) = DoubleArray(a.size) { a[it] - b[it] }

    /**
     * True range is the greatest of high − low and the gaps from the previous close. Bar 0 has no
     * previous close and uses high − low alone.
     */
    private fun trueRange(c: List<Candle>) = DoubleArray(c.size) { i ->
        val hl = c[i].h - c[i].l
        if (i == 0) hl else max(hl, max(abs(c[i].h - c[i - 1].c), abs(c[i].l - c[i - 1].c)))
    }

    /**
     * Wilder-smoothed true range. Since true range has no NaNs, the first value is at index n − 1.
     */
    fun atr(c: List<Candle>, n: Int) = rma(trueRange(c), n)

    /**
     * Wilder RSI from smoothed gains and losses. The first difference sits at index 1, so the
     * first RSI is at index n.
     */
    private fun rsi(x: DoubleArray, n: Int): DoubleArray {
        val up = DoubleArray(x.size) { NAN }
        val dn = DoubleArray(x.size) { NAN }
        for (i in 1 until x.size) {
            val d = x[i] - x[i - 1]
            // A NaN on either side of the difference leaves both slots NaN, and rma then skips
            // them.
            if (!d.isNaN()) { up[i] = max(d, 0.0); dn[i] = max(-d, 0.0) }
        }
        // With no losses (ad = 0) the result is 100, even when there were no gains either.
        val au = rma(up, n); val ad = rma(dn, n)
        return DoubleArray(x.size) { i ->
            if (au[i].isNaN() || ad[i].isNaN()) NAN
            else if (ad[i] == 0.0) 100.0 else 100 - 100 / (1 + au[i] / ad[i])
        }
    }

    private fun lowest(x: DoubleArray, n: Int): DoubleArray {
        val out = DoubleArray(x.size) { NAN }
        // Trailing minimum over the n bars ending at i, recomputed for each bar, so the cost is
        // O(size · n).
        for (i in x.indices) if (i >= n - 1) { var m = x[i - n + 1]; for (k in 1 until n) m = min(m, x[i - n + 1 + k]); out[i] = m }
        return out
    }

    private fun highest(x: DoubleArray, n: Int): DoubleArray {
        val out = DoubleArray(x.size) { NAN }
        // Trailing maximum over the n bars ending at i, mirroring lowest.
        for (i in x.indices) if (i >= n - 1) { var m = x[i - n + 1]; for (k in 1 until n) m = max(m, x[i - n + 1 + k]); out[i] = m }
        return out
    }

    private fun stochOf(x: DoubleArray, hi: DoubleArray, lo: DoubleArray, n: Int): DoubleArray {
        // Where x sits in the n-bar range, on a 0..100 scale. A flat range gives NaN instead of
        // dividing by zero.
        val h = highest(hi, n); val l = lowest(lo, n)
        return DoubleArray(x.size) { i -> if (h[i].isNaN() || h[i] == l[i]) NAN else 100 * (x[i] - l[i]) / (h[i] - l[i]) }
    }

    /** Midpoint of the high and low over bars i - [n] .. i (Ichimoku). */
    private fun midAt(highs: DoubleArray, lows: DoubleArray, i: Int, n: Int): Double {
        // Needs n + 1 bars (i − n .. i). Callers pass period − 1 to get a window of period bars.
        if (i < n) return NAN
        var hi = highs[i - n]; var lo = lows[i - n]
        for (k in i - n + 1..i) { hi = max(hi, highs[k]); lo = min(lo, lows[k]) }
        return (hi + lo) / 2
    }

    /** Parabolic SAR, the classic stop-and-reverse dots. */
    private fun psar(c: List<Candle>, step: Double, maxStep: Double): DoubleArray {
        // Bars 0 and 1 only seed the state, so output starts at index 2.
        val out = DoubleArray(c.size) { NAN }
        // Fewer than three candles cannot seed and step, so the result is all NaN.
        if (c.size < 3) return out
        // The initial direction comes from the first two closes; an equal close counts as long.
        var long = c[1].c >= c[0].c
        var af = step
        var sar = if (long) min(c[0].l, c[1].l) else max(c[0].h, c[1].h)
        var ep = if (long) max(c[0].h, c[1].h) else min(c[0].l, c[1].l)
        for (i in 2 until c.size) {
            // The SAR moves toward the extreme point by the acceleration factor.
            sar += af * (ep - sar)
            if (long) {
                // In an uptrend the SAR may not rise above either of the two prior lows.
                sar = min(sar, min(c[i - 1].l, c[i - 2].l))
                // A low through the SAR flips to short. The SAR jumps to the old extreme, and the
                // factor resets to step.
                if (c[i].l < sar) { long = false; sar = ep; ep = c[i].l; af = step }
                else if (c[i].h > ep) { ep = c[i].h; af = min(af + step, maxStep) }
            } else {
                // Mirror of the long case: the SAR may not fall below the two prior highs.
                sar = max(sar, max(c[i - 1].h, c[i - 2].h))
                if (c[i].h > sar) { long = true; sar = ep; ep = c[i].h; af = step }
                else if (c[i].l < ep) { ep = c[i].l; af = min(af + step, maxStep) }
            }
            out[i] = sar
        }
        return out
    }

    /** Supertrend: an ATR band that holds while the trend does and flips when broken. */
    private fun supertrend(c: List<Candle>, n: Int, mult: Double): DoubleArray {
        // Bars before the ATR has seeded are skipped and stay NaN.
        val a = atr(c, n)
        val out = DoubleArray(c.size) { NAN }
        // The trend starts as up, so the first plotted value is the lower band.
        var upper = NAN; var lower = NAN; var up = true
        for (i in c.indices) {
            if (a[i].isNaN()) continue
            val mid = (c[i].h + c[i].l) / 2
            val bu = mid + mult * a[i]; val bl = mid - mult * a[i]
            // On the first bar with an ATR the bands are just taken as computed. From then on they
            // are ratcheted, and c[i − 1] always exists at that point.
            if (!upper.isNaN()) {
                // The upper band may only tighten downward, unless the previous close broke above
                // it, which lets it reset.
                if (bu < upper || c[i - 1].c > upper) upper = bu
                // The lower band may only tighten upward, unless the previous close fell below it.
                if (bl > lower || c[i - 1].c < lower) lower = bl
                // A close below the lower band flips to down, and a close above the upper band
                // flips to up.
                if (up && c[i].c < lower) up = false
                else if (!up && c[i].c > upper) up = true
            } else { upper = bu; lower = bl }
            // The line trails below price in an uptrend and above it in a downtrend.
            out[i] = if (up) lower else upper
        }
        return out
    }

    // ---- Helpers ----

    /** Parameter [i] as a period clamped to 1..1000, or [d] when absent. */
    private fun ip(p: List<Double>, i: Int, d: Int) = (p.getOrNull(i) ?: d.toDouble()).toInt().coerceIn(1, 1000)
    /**
     * Non-period parameter: used as given, with no clamping.
     */
    private fun dp(p: List<Double>, i: Int, d: Double) = p.getOrNull(i) ?: d

    /**
     * Shorthand for building a Spec. Types with no parameters get empty name and default lists.
     */
    private fun sp(type: String, name: String, group: String, overlay: Boolean, about: String,
                   paramNames: List<String> = emptyList(), defaults: List<Double> = emptyList()) =
        Spec(type, name, group, overlay, about, paramNames, defaults)
}
