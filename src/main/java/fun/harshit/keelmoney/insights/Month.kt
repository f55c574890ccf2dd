/*
 * Groups one month's data: optional from/to bounds, a RegimeDay timeline, four MonthLine lists,
 * Study entries and Meta.
 */
package `fun`.harshit.keelmoney.insights

data class Month(
    val from: String?,
    val to: String?,
    val timeline: List<RegimeDay>,
    val best: List<MonthLine>,
    val worst: List<MonthLine>,
    val keyEvents: List<MonthLine>,
    val levels: List<MonthLine>,
    val studies: List<Study>,
    val meta: Meta,
)
