/*
 * Describes a symbol by id, name, group, aliases and intervals, with an optional kind and
 * dailyFrom.
 */
package `fun`.harshit.keelmoney.insights

data class SymbolInfo(
    val id: String, val name: String, val group: String, val kind: String?, val aliases: List<String>,
    val intervals: List<String>, val dailyFrom: String?,
)
