/*
 * Builds a modifier from an animated scale. The target scale is 0.94 when expanded is true and
 * RenderParams.shouldReduceEffects() is false, and 1 otherwise. The animation spec depends on
 * AnimationPrefs.isReduced(). A LayerBlock wrapping the animated value is kept in the composer
 * slot and passed to androidx.compose.ui.graphics.a_2.a.
 */
package app.ui;

public final class SheetBackgroundModifier implements W1.f_2 {
    public final boolean expanded;

    public SheetBackgroundModifier(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public final Object invoke(Object o, Object composer0, Object changed0) {
        X.q_2 modifier = (X.q_2) o;
        L.m_2 composer = (L.m_2) composer0;
        ((Number) changed0).intValue();
        L.q_2 composer2 = (L.q_2) composer;
        // composer2.X is called twice, and each call is closed by one of the two q(false) calls at
        // the end. The inner pair wraps only the cached LayerBlock lookup.
        composer2.X(587754192);
        n.B_2 dsEffects = RenderParams.shadowColor;
        float behindScale = expanded && !RenderParams
                .shouldReduceEffects()
                        ? 0.94F : 1F;
        n.B_2 dsListFall = RenderParams.shadowColor;

        n.B_2 motion = MotionTokens.spec;
        L.m1_2 scale = n.h_2.b(
                behindScale,
                AnimationPrefs.isReduced() ? n.e_2.l()
                        : n.e_2.m(
                                0.9F, 305F, 4, null),
                "ds-behind-sheet",
                composer2, 3072, 20);
        X.n_2 modifier2 = X.q_2.Companion;
        composer2.X(-117257897);
        boolean invalid = composer2.g(scale);
        Object it = composer2.M();
        // A new LayerBlock(scale, 2) is built and stored with h0 only when composer2.g(scale)
        // returns true or the slot read by M() holds L.l_2.b. Otherwise the stored instance is
        // reused.
        if (invalid ||
                it == L.l_2.b) {
            it = new LayerBlock(scale, 2);
            composer2.h0(it);
        }
        W1.c_2 drawBehind = (W1.c_2) it;

        composer2.q(false);
        X.q_2 invoke = androidx.compose.ui.graphics.a_2
                .a(modifier2,
                        drawBehind);
        composer2.q(false);
        return invoke;
    }
}
