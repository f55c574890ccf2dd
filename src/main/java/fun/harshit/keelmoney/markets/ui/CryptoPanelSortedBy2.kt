/*
 * Compares two rows by handing a.fundingPct, then b.fundingPct, to G_2.o.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2
import `fun`.harshit.keelmoney.markets.data.PerpRow

class CryptoPanelSortedBy2 : Comparator<PerpRow> {
    override fun compare(a: PerpRow, b: PerpRow): Int = G_2.o(a.fundingPct, b.fundingPct)
}
