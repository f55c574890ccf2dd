/*
 * Draws six selectable options from a fixed key/label list, such as "vol"/"Volume" and
 * "basis"/"Basis", and marks the one whose key equals cryptoPanelSort(sortDelegate). Clicking an
 * option calls setCryptoPanelSort with its key. The click lambda is rebuilt only when q.g flags
 * the delegate or the key, or when q.M yields L.l_2.b.
 */
package `fun`.harshit.keelmoney.markets.ui

import L.j0
import K1.r_2
import J1.k_2

// Lambda class for the crypto panel sort selector
class CryptoPanelSortFn(private val sortDelegate: j0<String>) : W1.f_2<s.r0_2, L.m_2, Int, Unit> {
    override fun invoke(scope: s.r0_2, composer: L.m_2, changed: Int) {
        // Skip when the inputs did not change
        if ((changed and 0x11) == 16) {
            val q = composer as L.q_2
            if (q.C()) {
                q.R()
                return
            }
        }
        // The order of this list sets the order of the H1.Z1_2.j calls.
        val options = r_2.H(k_2("vol", "Volume"), k_2("up", "Gainers"), k_2("dn", "Losers"), k_2("fhi", "Funding high"), k_2("flo", "Funding low"), k_2("basis", "Basis"))
        for (option in options) {
            val value = option.b as String
            val label = option.c as String
            // Keys compare by string equality, so a stored value outside these six keys leaves
            // every option unselected.
            val selected = cryptoPanelSort(sortDelegate) == value
            val q = composer as L.q_2
            q.X(1461363803)
            val invalid = q.g(sortDelegate) or q.g(value)
            var remembered = q.M()
            if (invalid || remembered === L.l_2.b) {
                remembered = { setSort(sortDelegate, value) }
                q.h0(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as W1.a_2<Unit>
            q.q(false)
            H1.Z1_2.j(label, selected, onClick, null, null, null, false, null, q, 0, 248)
        }
    }

    companion object {
        private fun setSort(delegate: j0<String>, value: String) {
            return setCryptoPanelSort(delegate, value)
        }
    }
}
