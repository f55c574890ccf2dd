/*
 * Draws one selectable option per SUBS entry, taking b as the key and c as the label, and marks
 * the one equal to sub. Clicking an option forwards its key to setSub together with store,
 * onExtSub and inSubDelegate. Since sub is fixed at construction, the marked option moves only
 * when a new instance is built with a different sub.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.MarketsStore
import L.j0

// Lambda class for the markets hub subs selector
class MarketsHubSubsFn(
    private val sub: String,
    private val inSubDelegate: j0<String?>,
    private val store: MarketsStore,
    private val onExtSub: W1.c_2<String, Unit>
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
        for (option in SUBS) {
            val key = option.b as String
            val label = option.c as String
            val selected = sub == key
            val q = composer as L.q_2
            q.X(-50415560)
            // key is among the flagged inputs because each lambda captures the key of its own loop
            // pass.
            val invalid = q.g(inSubDelegate) or q.i(store) or q.g(onExtSub) or q.g(key)
            var remembered = q.M()
            if (invalid || remembered === L.l_2.b) {
                remembered = { selectSub(key, store, onExtSub, inSubDelegate) }
                q.h0(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as W1.a_2<Unit>
            q.q(false)
            H1.Z1_2.j(label, selected, onClick, null, null, null, false, null, q, 0, 248)
        }
    }

    companion object {
        private fun selectSub(key: String, store: MarketsStore, onExtSub: W1.c_2<String, Unit>, inSub: j0<String?>) {
            return setSub(store, onExtSub, inSub, key)
        }
    }
}
