/*
 * Wraps an ordered list of EventItem values together with one Meta.
 */
package `fun`.harshit.keelmoney.insights

data class EventList(val events: List<EventItem>, val meta: Meta)
