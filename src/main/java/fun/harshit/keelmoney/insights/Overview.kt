/*
 * Bundles an optional date, headline and regime with groups, opportunity and risk scenarios, event
 * strings, studies, trace steps and meta.
 */
package `fun`.harshit.keelmoney.insights

data class Overview(
    val date: String?,
    val headline: String?,
    val regime: Regime?,
    val groups: List<Group>,
    val opportunities: List<Scenario>,
    val risks: List<Scenario>,
    val eventsToday: List<String>,
    val studies: List<Study>,
    val trace: List<TraceStep>,
    val meta: Meta,
)
