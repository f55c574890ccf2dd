/*
 * Data source record whose url and headers default to empty, with equality by value.
 */
package `fun`.harshit.keelmoney.markets.data

data class PDs(val id: String, val name: String, val type: String, val url: String = "", val headers: String = "")
