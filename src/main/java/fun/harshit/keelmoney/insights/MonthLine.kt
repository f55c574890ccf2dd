/*
 * Holds one titled line with an optional detail, numeric value and kind.
 */
package `fun`.harshit.keelmoney.insights

data class MonthLine(val title: String, val detail: String?, val value: Double?, val kind: String?)
