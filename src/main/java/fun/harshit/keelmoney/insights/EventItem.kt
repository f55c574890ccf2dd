/*
 * Describes one event, where only id, title and importance are required and every other
 * constructor field may be null.
 */
package `fun`.harshit.keelmoney.insights

/**
 * forecastDerived defaults to false when a caller omits it.
 */
data class EventItem(
    val id: String,
    val dateIso: String?,
    val timeMs: Long?,
    val timeLabel: String?,
    val country: String?,
    val title: String,
    val importance: Int,
    val previous: Fig?,
    val forecast: Fig?,
    val actual: Fig?,
    val unit: String?,
    val reminders: Reminders?,
    val playbook: Playbook?,
    val observed: Observed?,
    val forecastDerived: Boolean = false,
)
