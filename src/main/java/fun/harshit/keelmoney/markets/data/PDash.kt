/*
 * Dashboard record holding an id, a title, its panels and a range that defaults to empty.
 */
package `fun`.harshit.keelmoney.markets.data

data class PDash(val id: String, val title: String, val panels: List<PPanel>, val range: String = "")
