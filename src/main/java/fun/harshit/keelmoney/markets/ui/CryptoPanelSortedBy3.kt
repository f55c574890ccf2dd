/*
 * Passes a.fundingPct, then b.fundingPct, to G_2.o, exactly as CryptoPanelSortedBy2 does.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2
import `fun`.harshit.keelmoney.markets.data.PerpRow

class CryptoPanelSortedBy3 : Comparator<PerpRow> {
    override fun compare(a: PerpRow, b: PerpRow): Int = G_2.o(a.fundingPct, b.fundingPct)
}
