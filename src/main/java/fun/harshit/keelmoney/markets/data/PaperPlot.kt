/*
 * Names one plotted line, its pane, and its times t with values v.
 */
package `fun`.harshit.keelmoney.markets.data

data class PaperPlot(
    val name: String,
    val pane: String,
    val t: List<Long>,
    val v: List<Double>,
)
