/*
 * Holds one dated record: nullable actual, forecast and previous figures, plus numeric reactions
 * keyed by string.
 */
package `fun`.harshit.keelmoney.insights

data class HistoryRow(
    val date: String, val actual: Fig?, val forecast: Fig?, val previous: Fig?,
    val surpriseClass: String?, val reactions: Map<String, Double>,
)
