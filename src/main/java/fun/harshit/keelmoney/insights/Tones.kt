/*
 * Maps loosely worded insight values (bias, regime and trend names, RSI readings, changes) to Tone
 * or TrendKind values and display labels. Text is lowercased before matching, and null or unknown
 * input gives a neutral tone, a default label or null rather than an error.
 */
package `fun`.harshit.keelmoney.insights

object Tones {
    fun bias(b: String?): Tone = when (b?.lowercase()) {
        "bullish", "bull", "up" -> Tone.Up
        "bearish", "bear", "down" -> Tone.Down
        "mixed" -> Tone.Warn
        else -> Tone.Neutral
    }

    /**
     * Only the first letter is capitalized: "BEARISH" gives "Bearish", an unknown "sideways" gives
     * "Sideways", and null or blank gives "Neutral".
     */
    fun biasLabel(b: String?): String =
        b?.lowercase()?.takeIf { it.isNotBlank() }?.replaceFirstChar { it.uppercase() } ?: "Neutral"

    /**
     * Goes through bias, so "bull" and "up" also read "bullish".
     */
    fun biasWord(b: String?): String = when (bias(b)) {
        Tone.Up -> "bullish"
        Tone.Down -> "bearish"
        Tone.Warn -> "mixed"
        Tone.Neutral -> "neutral"
    }

    /**
     * 0 gives 1; 5 gives 3.
     */
    fun importanceDots(i: Int): Int = i.coerceIn(1, 3)

    fun change(v: Double?): Tone = when {
        v != null && v > 0 -> Tone.Up
        v != null && v < 0 -> Tone.Down
        else -> Tone.Neutral
    }

    fun rsiWord(v: Double?): String? = v?.let { r ->
        when {
            r >= 70 -> "overbought"
            r <= 30 -> "oversold"
            else -> "neutral"
        }
    }

    /** RSI label "RSI n" plus a warn tone at 70 and above or 30 and below. Null without a value. */
    fun rsi(v: Double?): Pair<String, Tone>? = v?.let { r ->
        Pair(
            "RSI ${Math.round(r)}",
            if (r >= 70 || r <= 30) Tone.Warn else Tone.Neutral
        )
    }

    fun regimeLabel(name: String?): String {
        val clean = name?.replace('_', ' ')?.replace('-', ' ')?.trim()
            ?: return "Unclear"
        // Collapses the double spaces left by "--" or "__": "RISK_OFF--mode" becomes "RISK OFF
        // mode", then "Risk off mode".
        val spaced = clean.replace(Regex("\\s+"), " ")
        return spaced.lowercase().replaceFirstChar { it.uppercase() }
    }

    fun regime(name: String?): Tone {
        val r = name?.lowercase()?.replace('_', ' ')?.replace('-', ' ') ?: return Tone.Neutral
        val up = listOf("risk on", "bull", "rate cut hope", "goldilocks", "expansion", "recovery")
        val down = listOf("risk off", "bear", "inflation scare", "stagflation", "crisis", "sell off", "selloff", "flight", "panic", "contraction")
        val warn = listOf("mixed", "rotation", "chop", "range", "unclear", "transition", "uncertain")
        // Matching is by substring, and the lists are checked up, then down, then warn: "bull to
        // bear transition" contains "bull", so it is Up.
        return when {
            up.any { r.contains(it) } -> Tone.Up
            down.any { r.contains(it) } -> Tone.Down
            warn.any { r.contains(it) } -> Tone.Warn
            else -> Tone.Neutral
        }
    }

    /**
     * Empty and null give null, while other unknown words such as "sideways" give Flat.
     */
    fun trend(t: String?): TrendKind? = when (t?.lowercase()) {
        "rising", "higher", "up", "bullish", "uptrend" -> TrendKind.Up
        "falling", "lower", "down", "bearish", "downtrend" -> TrendKind.Down
        "", null -> null
        else -> TrendKind.Flat
    }
}
