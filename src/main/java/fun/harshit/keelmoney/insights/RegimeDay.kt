/*
 * Immutable record pairing a date string with a regime string, compared by both values.
 */
package `fun`.harshit.keelmoney.insights

data class RegimeDay(val date: String, val regime: String)
