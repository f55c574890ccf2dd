/*
 * a PData result that holds one plain text string.
 */
package `fun`.harshit.keelmoney.markets.data

class PText(
    val text: String,
) : PData()
