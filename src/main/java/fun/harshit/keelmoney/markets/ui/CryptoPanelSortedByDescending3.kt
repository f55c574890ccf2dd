/*
 * Passes b.fundingPct before a.fundingPct to G_2.o, exactly as CryptoPanelSortedByDescending2
 * does.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2
import `fun`.harshit.keelmoney.markets.data.PerpRow

class CryptoPanelSortedByDescending3 : Comparator<PerpRow> {
    override fun compare(a: PerpRow, b: PerpRow): Int = G_2.o(b.fundingPct, a.fundingPct)
}
