package `fun`.harshit.keelmoney.markets.ui

import J1.k_2

// Lambda class for the markets hub board body
class MarketsHubBoardBodyFn(
    private val boards: List<k_2<*, *>>,
    private val open: W1.e_2<String, String, Unit>
) : W1.f_2<Int, L.m_2, Int, Unit> {
    override fun invoke(index: Int, composer: L.m_2, changed: Int) {
        // Skip when the page index and inputs did not change
        val dirty = if ((changed and 6) == 0) changed or (if ((composer as L.q_2).e(index)) 4 else 2) else changed
        if ((dirty and 0x13) == 18) {
            val q = composer as L.q_2
            if (q.C()) {
                q.R()
                return
            }
        }
        // index must lie within boards, or the list lookup throws IndexOutOfBoundsException.
        BoardBody(boards[index].b as String, open, composer, 0)
    }
}
