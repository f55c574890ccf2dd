/*
 * a PData result made of column names and rows, where each row is a list of string cells.
 */
package `fun`.harshit.keelmoney.markets.data

class PTable(
    val cols: List<String>,
    val rows: List<List<String>>,
) : PData()
