/*
 * a PData result that carries only an error message string, beside the series, table, text and log
 * results.
 */
package `fun`.harshit.keelmoney.markets.data

class PErr(
    val msg: String,
) : PData()
