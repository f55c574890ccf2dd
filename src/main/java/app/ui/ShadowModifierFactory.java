/*
 * Three-argument modifier callback. It returns X.q_2.Companion when the theme tokens turn shadows
 * off. Otherwise it wraps the given modifier with a ShadowDrawLambda built from elevation, colorId
 * and, when visible is set, a state from ComposeHelpers.rememberState. Every X call is matched by
 * a q(false) on both return paths.
 */
package app.ui;

public final class ShadowModifierFactory implements W1.f_2 {
    public final boolean visible;
    public final float elevation;
    public final long colorId;

    public ShadowModifierFactory(boolean visible, float elevation, long colorId) {
        this.visible = visible;
        this.elevation = elevation;
        this.colorId = colorId;
    }

    @Override // W1.f_2
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        X.q_2 modifier = (X.q_2) obj;
        L.m_2 composer = (L.m_2) obj2;
        ((Number) obj3).intValue();
        L.q_2 composerImpl = (L.q_2) composer;
        composerImpl.X(483097154);
        // On this path the incoming modifier is not used; X.q_2.Companion is returned instead.
        if (!AppTheme.current().tokens.shadowsEnabled) {
            composerImpl.q(false);
            return X.q_2.Companion;
        }
        composerImpl.X(1154399424);
        L.m1_2 rememberedState = this.visible ? ComposeHelpers.rememberState(composerImpl, 5200) : null;
        composerImpl.q(false);
        composerImpl.X(1154401885);
        // Uses | rather than ||, so the d, f and g calls all run each time instead of stopping at
        // the first true.
        boolean changed = composerImpl.d(this.elevation) | composerImpl.f(this.colorId) | composerImpl.g(rememberedState);
        Object cached = composerImpl.M();
        // Rebuild the draw block only when an input changed or nothing is cached yet
        if (changed || cached == L.l_2.b) {
            float f = this.elevation;
            long j = this.colorId;
            cached = new ShadowDrawLambda(f, j, rememberedState, 0);
            composerImpl.h0(cached);
        }
        W1.c_2 drawBlock = (W1.c_2) cached;
        composerImpl.q(false);
        X.q_2 result = androidx.compose.ui.draw.a_2.c(modifier, drawBlock);
        composerImpl.q(false);
        return result;
    }
}
