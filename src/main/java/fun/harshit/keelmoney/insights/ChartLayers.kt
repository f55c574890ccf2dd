package `fun`.harshit.keelmoney.insights

// Toggleable overlay layers.
data class ChartLayers(
    val ema20: Boolean = true,
    val ema50: Boolean = true,
    val ema200: Boolean = true,
    val bands: Boolean = true,
)
