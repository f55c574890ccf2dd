/*
 * Passes b.change24 before a.change24 to G_2.o, exactly as CryptoPanelSortedByDescending1 does.
 */
package `fun`.harshit.keelmoney.markets.ui

import K1.G_2
import `fun`.harshit.keelmoney.markets.data.PerpRow

class CryptoPanelSortedByDescending4 : Comparator<PerpRow> {
    override fun compare(a: PerpRow, b: PerpRow): Int = G_2.o(b.change24, a.change24)
}
