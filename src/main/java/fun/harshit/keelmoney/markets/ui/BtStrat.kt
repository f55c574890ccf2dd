package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/** A strategy kind with its numeric parameters, e.g. kind "ema" with p {fast, slow}; [name] is its display text. */
internal data class BtStrat(val kind: String, val p: Map<String, Double>) {
    /**
     * Known kinds throw if a listed parameter is missing; values are truncated, so fast 12.7 shows
     * as 12; unknown kinds show the raw kind.
     */
    val name: String get() = when (kind) {
        "ema" -> "EMA ${p["fast"]!!.toInt()}/${p["slow"]!!.toInt()}"
        "sma" -> "SMA ${p["fast"]!!.toInt()}/${p["slow"]!!.toInt()}"
        "rsi" -> "RSI ${p["len"]!!.toInt()} buy<${p["buy"]!!.toInt()} sell>${p["sell"]!!.toInt()}"
        "macd" -> "MACD ${p["fast"]!!.toInt()}/${p["slow"]!!.toInt()}/${p["signal"]!!.toInt()}"
        else -> kind
    }
}
