/*
 * Bundles one EventItem with its history rows, conditionals, live reactions and Meta.
 */
package `fun`.harshit.keelmoney.insights

data class EventDetail(
    val event: EventItem,
    val history: List<HistoryRow>,
    val conditional: List<Conditional>,
    val live: List<LiveReaction>,
    val meta: Meta,
)
