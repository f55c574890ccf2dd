/*
 * a PData result that wraps a list of PLog entries as a single log output.
 */
package `fun`.harshit.keelmoney.markets.data

class PLogs(
    val lines: List<PLog>,
) : PData()
