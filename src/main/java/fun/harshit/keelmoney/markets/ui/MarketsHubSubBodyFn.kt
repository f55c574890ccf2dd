/*
 * Draws the page at index by passing that SUBS entry's key to BoardBody, together with an open
 * callback. The callback first calls openChart with the symbol and name, then switches the sub to
 * "charts" through setSub. It is rebuilt only when inSubDelegate, store or onExtSub is flagged, or
 * when q.M yields L.l_2.b.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.MarketsStore
import L.j0

// Lambda class for the markets hub sub body
class MarketsHubSubBodyFn(
    private val inSubDelegate: j0<String?>,
    private val store: MarketsStore,
    private val onExtSub: W1.c_2<String, Unit>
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
        val key = SUBS.get(index).b as String
        val q = composer as L.q_2
        q.X(1455860633)
        val invalid = q.g(inSubDelegate) or q.i(store) or q.g(onExtSub)
        var remembered = q.M()
        if (invalid || remembered === L.l_2.b) {
            remembered = { symbol: String, name: String -> openChartSub(store, onExtSub, inSubDelegate, symbol, name) }
            q.h0(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val open = remembered as W1.e_2<String, String, Unit>
        q.q(false)
        BoardBody(key, open, q, 0)
    }

    companion object {
        private fun openChartSub(store: MarketsStore, onExtSub: W1.c_2<String, Unit>, inSub: j0<String?>, symbol: String, name: String) {
            openChart(symbol, name)
            // openChart runs before setSub, so the chart is opened before the sub switches to
            // "charts".
            return setSub(store, onExtSub, inSub, "charts")
        }
    }
}
