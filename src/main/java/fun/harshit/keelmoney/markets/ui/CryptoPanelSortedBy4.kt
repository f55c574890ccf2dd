/*
 * Passes a.change24, then b.change24, to G_2.o, exactly as CryptoPanelSortedBy1 does.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2
import `fun`.harshit.keelmoney.markets.data.PerpRow

class CryptoPanelSortedBy4 : Comparator<PerpRow> {
    override fun compare(a: PerpRow, b: PerpRow): Int = G_2.o(a.change24, b.change24)
}
