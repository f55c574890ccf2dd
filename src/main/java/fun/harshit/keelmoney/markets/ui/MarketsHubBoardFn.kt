/*
 * Draws one selectable option per entry in boards, reading each entry's b as the key and c as the
 * label, and marks the option whose key equals marketsHubBoard(boardDelegate). Clicking an option
 * writes its key through setMarketsHubBoard and then stores it under "mk_board" with store.kvPut.
 * The click lambda is rebuilt only when the delegate, the key or the store is flagged, or when q.M
 * yields L.l_2.b.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.MarketsStore
import J1.k_2
import L.j0

// Lambda class for the markets hub board selector
class MarketsHubBoardFn(
    private val boards: List<k_2<*, *>>,
    private val boardDelegate: j0<String>,
    private val store: MarketsStore
) : W1.f_2<s.r0_2, L.m_2, Int, Unit> {
    override fun invoke(scope: s.r0_2, composer: L.m_2, changed: Int) {
        // Skip when the inputs did not change
        if ((changed and 0x11) == 16) {
            val q = composer as L.q_2
            if (q.C()) {
                q.R()
                return
            }
        }
        for (option in boards) {
            // Each entry's b and c must be Strings, or these casts throw ClassCastException.
            val key = option.b as String
            val label = option.c as String
            val selected = marketsHubBoard(boardDelegate) == key
            val q = composer as L.q_2
            q.X(-2122080429)
            val invalid = q.g(boardDelegate) or q.g(key) or q.i(store)
            var remembered = q.M()
            if (invalid || remembered === L.l_2.b) {
                remembered = { selectBoard(store, key, boardDelegate) }
                q.h0(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as W1.a_2<Unit>
            q.q(false)
            H1.Z1_2.j(label, selected, onClick, null, null, null, false, null, q, 0, 248)
        }
    }

    companion object {
        private fun selectBoard(store: MarketsStore, key: String, delegate: j0<String>) {
            // The delegate is updated before the key is saved, so if kvPut throws, the new board
            // is still set.
            setMarketsHubBoard(delegate, key)
            store.kvPut("mk_board", key)
        }
    }
}
