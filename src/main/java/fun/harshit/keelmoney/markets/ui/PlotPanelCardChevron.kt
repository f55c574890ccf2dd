/*
 * Draws one icon whose rotation is set by a callback rather than fixed when invoke runs. The
 * callback is kept per chevron and passed to a_2.a to build the icon's modifier. Each time it
 * runs, it reads the current angle and applies it through i on the scope. The tint comes from
 * w3.a().i.
 */
package `fun`.harshit.keelmoney.markets.ui

import H1.w3

internal class PlotPanelCardChevron(
    private val chevron: L.m1_2
) : W1.e_2 {
    override fun invoke(_p1: Any?, _p2: Any?): Any? {
        invoke(_p1 as L.m_2, (_p2 as Number).toInt())
        return J1.H_2.a
    }

    fun invoke(composer: L.m_2, changed: Int) {
        if ((changed and 3) != 2 || !(composer as L.q_2).C()) {
            val icon: k0.g_2 = H1.B2.g()
            val modifier: X.n_2 = X.q_2.Companion
            val impl = composer as L.q_2
            impl.X(-1956216650)
            val chevronChanged = impl.g(chevron)
            var rotateValue: Any? = impl.M()
            // Rebuilt only when g reports a change to chevron or the kept value is the L.l_2.b
            // marker.
            if (chevronChanged || rotateValue === L.l_2.b) {
                rotateValue = W1.c_2 { scope -> rotateChevron(chevron, scope as e0.P_2) }
                impl.h0(rotateValue)
            }
            val rotate = rotateValue as W1.c_2
            impl.q(false)
            H1.Z1_2.y(icon, null, androidx.compose.ui.graphics.a_2.a(modifier, rotate), w3.a().i, 0.0f, impl, 48, 16)
        } else {
            (composer as L.q_2).R()
        }
    }

    // Applies the current chevron angle as the icon's rotation
    private fun rotateChevron(chevron: L.m1_2, scope: e0.P_2): J1.H_2 {
        // The angle is read here on each run of the callback, not once when invoke composes the
        // icon.
        val degrees: Float = PlotUiKt.`PlotPanelCard$lambda$110`(chevron)
        (scope as e0.q0_2).i(degrees)
        return J1.H_2.a
    }
}
