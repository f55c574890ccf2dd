/*
 * Passes the absolute basisPct of b, then of a, to G_2.o, so a basisPct of -3 and one of 3 give
 * the same input.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2
import `fun`.harshit.keelmoney.markets.data.PerpRow
import kotlin.math.abs

class CryptoPanelSortedByDescending5 : Comparator<PerpRow> {
    override fun compare(a: PerpRow, b: PerpRow): Int = G_2.o(abs(b.basisPct), abs(a.basisPct))
}
