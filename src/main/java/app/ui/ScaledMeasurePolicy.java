/*
 * Measures a child at a size that moves from density.c() and density.b() toward maxWidth and
 * maxHeight as the fraction grows. The layout itself reports the size taken from the incoming
 * constraints. The fraction comes from fractionState.d() through Q0.j_2.F with limits 0 and 1, and
 * it is passed along with the child to ScaledPlacement.
 */
package app.ui;

public final class ScaledMeasurePolicy implements W1.f_2 {
    public final n.d_2 fractionState;
    public final d0.g_2 density;
    public final int maxWidth;
    public final int maxHeight;

    public ScaledMeasurePolicy(n.d_2 fractionState, d0.g_2 density, int maxWidth, int maxHeight) {
        this.fractionState = fractionState;
        this.density = density;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        t0.N_2 scope = (t0.N_2) p0;
        t0.K_2 measurable = (t0.K_2) p1;
        Q0.b_2 constraints = (Q0.b_2) p2;
        float fraction = Q0.j_2.F(((Number) fractionState.d()).floatValue(), 0.0f, 1.0f);
        d0.g_2 d = density;
        float startWidth = d.c();
        // For example, a start of 40, maxWidth 200 and fraction 0.5 give 40 + 160 × 0.5 = 120
        // before K1.G_2.P.
        int width = K1.G_2.P(startWidth + (((float) maxWidth) - startWidth) * fraction);
        // Both sizes are kept at 1 or more, so a start below 1 at fraction 0 still measures the
        // child at 1.
        int safeWidth = width < 1 ? 1 : width;
        float startHeight = d.b();
        int height = K1.G_2.P(startHeight + (((float) maxHeight) - startHeight) * fraction);
        if (height < 1) height = 1;
        Q0.b_2.Companion.getClass();
        t0.W_2 child = measurable.a(Q0.a_2.c(safeWidth, height));
        // The reported size does not follow the child's size; it comes from constraints.a.
        int outerWidth = Q0.b_2.h(constraints.a);
        int outerHeight = Q0.b_2.g(constraints.a);
        ScaledPlacement placement = new ScaledPlacement(child, d, fraction);
        return scope.l0(outerWidth, outerHeight, K1.A_2.b, placement);
    }
}
