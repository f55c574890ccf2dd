/*
 * Draws one clickable column per PerpRow in rows, showing the symbol and one figure chosen by
 * title: fundingPct when e2.x_2.B0 matches title against "Crowded", otherwise change24 with an
 * arrow. Each row's click lambda is stored with q.h0 and read back with q.M, and is rebuilt only
 * when q.g flags onOpen or the row. A click hands the symbol plus "USDT" to onOpen.
 */
package `fun`.harshit.keelmoney.markets.ui

import H1.M3
import H1.w3
import L.y0_2
import e0.C_2
import `fun`.harshit.keelmoney.markets.data.PerpRow
import s.w_2

// Lambda class for the crypto panel row
class CryptoPanelRowFn(
    private val rows: List<PerpRow>,
    private val onOpen: W1.c_2<String, Unit>,
    private val title: String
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
        // An empty rows list draws nothing.
        for (row in rows) {
            val modifier = androidx.compose.foundation.a_2.b(
                androidx.compose.foundation.layout.c_2.g(X.q_2.Companion, H1.p_2.b, 0.0f, 2),
                C_2.b(0.5f, w3.a().f),
                H1.o_2.b()
            )
            val q = composer as L.q_2
            q.X(-1093704981)
            val invalid = q.g(onOpen) or q.g(row)
            var remembered = q.M()
            // A new lambda is built when either input is flagged or q.M returns the L.l_2.b
            // marker; otherwise the stored one is reused.
            if (invalid || remembered === L.l_2.b) {
                remembered = { openRow(onOpen, row) }
                q.h0(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as W1.a_2<Unit>
            q.q(false)
            val columnModifier = androidx.compose.foundation.layout.a_2.j(
                H1.Z1_2.n0(modifier, onClick, false, H1.o_2.b(), null, null, 0.0f, null, null, 250),
                H1.q_2.b(),
                H1.q_2.c()
            )
            val arrangement = s.l_2.c
            val measurePolicy = w_2.a(arrangement, X.b_2.n, q, 0)
            val compoundKey = q.P
            val localMap: y0_2 = q.n()
            val materialized = X.a_2.d(q, columnModifier)
            val factory = v0.j_2.b
            q.b0()
            if (q.O) {
                q.m(factory)
            } else {
                q.k0()
            }
            L.d_2.W(q, v0.j_2.f, measurePolicy)
            L.d_2.W(q, v0.j_2.e, localMap)
            val setCompositeHash = v0.j_2.g
            // The compound key is written again only when q.O is set or the stored value differs
            // from it.
            if (q.O || q.M() != compoundKey) {
                kotlin.jvm.internal.q_2.i(compoundKey, q, compoundKey, setCompositeHash)
            }
            L.d_2.W(q, v0.j_2.d, materialized)
            val symbolStyle: M3 = w3.a().y
            H.f2_2.b(row.symbol, null, 0L, 0L, null, J0.K_2.h, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                symbolStyle.h, q, 196608, 0, 65502)
            if (e2.x_2.B0(title, false, "Crowded")) {
                q.X(-437037285)
                // The format forces a sign and four decimals in the default locale, so 0.01
                // becomes "+0.0100%" and -0.025 becomes "-0.0250%".
                val text = "%+.4f".format(row.fundingPct) + "%"
                val style = w3.a().y.g.d(Kit.tabular)
                H.f2_2.b(text, null, fundingColor(row.fundingPct), 0L, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, style, q, 0, 0, 65530)
                q.q(false)
            } else {
                q.X(-436885509)
                // Zero counts as a gain and gets "▲ " with gainC, while NaN fails the test and
                // shows "▼ " with lossC.
                val text = B.l_2.l(if (row.change24 >= 0.0) "▲ " else "▼ ", pct(row.change24))
                val style = w3.a().y.g.d(Kit.tabular)
                H.f2_2.b(text, null, if (row.change24 >= 0.0) gainC else lossC, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, style, q, 0, 0, 65530)
                q.q(false)
            }
            q.q(true)
        }
    }

    companion object {
        private fun openRow(onOpen: W1.c_2<String, Unit>, row: PerpRow) {
            // A symbol of "BTC" reaches onOpen as "BTCUSDT".
            onOpen.invoke(row.symbol + "USDT")
        }
    }
}
