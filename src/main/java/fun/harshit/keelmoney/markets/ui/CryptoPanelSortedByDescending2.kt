/*
 * Passes b.fundingPct before a.fundingPct to G_2.o, reversing the order used by
 * CryptoPanelSortedBy2.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2
import `fun`.harshit.keelmoney.markets.data.PerpRow

class CryptoPanelSortedByDescending2 : Comparator<PerpRow> {
    override fun compare(a: PerpRow, b: PerpRow): Int = G_2.o(b.fundingPct, a.fundingPct)
}
