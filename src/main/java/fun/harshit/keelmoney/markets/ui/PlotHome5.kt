/*
 * Renders the custom-range text field for a dialog body, reading its text from txt and writing
 * each edit back through setText. The caller supplies ok, which together with the current text
 * decides the error state. The field also shows an example hint and a note about per-panel ranges
 * and the ten-year limit.
 */
package `fun`.harshit.keelmoney.markets.ui

internal class PlotHome5(
    private val ok: Boolean,
    private val txt: L.j0
) : W1.f_2 {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        invoke(p1 as s.z_2, p2 as L.m_2, (p3 as Number).toInt())
        return J1.H_2.a
    }

    fun invoke(dialogScope: s.z_2, composer: L.m_2, changed: Int) {
        // Skipped, with R() called instead, only when changed masked with 0x11 equals 16 and C()
        // returns true.
        if ((changed and 0x11) != 16 || !(composer as L.q_2).C()) {
            val capMin: String = PlotUiKt.`PlotHome$lambda$57`(txt)
            val impl = composer as L.q_2
            impl.X(624548803)
            var changeValue: Any? = impl.M()
            // Built once, with no key check; it reaches txt through the class field each time it
            // runs.
            if (changeValue === L.l_2.b) {
                changeValue = W1.c_2 { value -> setText(txt, value as String) }
                impl.h0(changeValue)
            }
            val onValueChange = changeValue as W1.c_2
            impl.q(false)
            // Error only when a non-blank entry was rejected
            val isError: Boolean = !e2.q_2.P0(PlotUiKt.`PlotHome$lambda$57`(txt)) && !ok
            H1.Z1_2.t(capMin, onValueChange, androidx.compose.foundation.layout.c_2.c(X.q_2.Companion, 1.0f),
                "For example 36h, 45d, 2w, 3mo, 2y", null, null, null, null, true, 0, 0, null, null, null, false, false,
                isError, "Panels can still set their own range in the panel editor. Up to 10 years.", false, false,
                false, null, impl, 100666800, 12582912, 0, 3997424)
        } else {
            (composer as L.q_2).R()
        }
    }

    private fun setText(txt: L.j0, value: String): J1.H_2 {
        // Stores the result of j1(8, value) rather than the raw value.
        PlotUiKt.`PlotHome$lambda$58`(txt, e2.q_2.j1(8, value))
        return J1.H_2.a
    }
}
