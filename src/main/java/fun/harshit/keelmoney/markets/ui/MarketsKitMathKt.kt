@file:JvmName("MarketsKitMathKt")

package `fun`.harshit.keelmoney.markets.ui

import app.ui.AppTheme.clampProgress as clamp01
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import app.ui.*

// Whole numbers print without a trailing ".0".
fun fmtNum(d: Double): String {
    // For example, 3.0 prints "3" and 2.5 prints "2.5".
    val l = d.toLong()
    return if (d == l.toDouble()) l.toString() else d.toString()
}

// Position of v within lo..hi as a fraction; 0 for NaN input or an empty range.
fun fracOf(v: Double, lo: Double, hi: Double): Float {
    val span = hi - lo
    if (!v.isNaN() && !span.isNaN() && !(span <= 0.0)) {
        return clamp01(((v - lo) / span).toFloat())
    }
    return 0f
}

/**
 * Quoted numbers also parse because content drops the quotes; objects, arrays and JSON null give
 * null.
 */
fun jsonNum(e: JsonElement?): Double? = (e as? JsonPrimitive)?.content?.toDoubleOrNull()

fun safeWeight(w: Float, min: Float = 1f): Float =
    if (w.isNaN() || w.isInfinite() || w < min) min else w
