package `fun`.harshit.keelmoney.markets.data

/** One economic calendar event. */
class EconEvent(
    val id: String,
    val title: String,
    val country: String,
    val timeMs: Long,
    val impact: String,
    val forecast: String,
    val previous: String,
)
