package `fun`.harshit.keelmoney.markets.data

// one value pane: a header plus its lines, an optional histogram, level guides and an optional [lo, hi] range.
class Pane(
    val title: String,
    val lines: List<Line>,
    val hist: DoubleArray? = null,
    val levels: List<Double> = emptyList(),
    val lo: Double? = null,
    val hi: Double? = null,
)
