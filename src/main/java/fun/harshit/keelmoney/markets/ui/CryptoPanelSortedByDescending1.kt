/*
 * Passes b.change24 before a.change24 to G_2.o, reversing the order used by CryptoPanelSortedBy1.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2
import `fun`.harshit.keelmoney.markets.data.PerpRow

class CryptoPanelSortedByDescending1 : Comparator<PerpRow> {
    override fun compare(a: PerpRow, b: PerpRow): Int = G_2.o(b.change24, a.change24)
}
