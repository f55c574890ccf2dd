/*
 * Draws the theme's track color and then an accent glow that shrinks as progress grows. The
 * progress value, passed through Q0.j_2.F with limits 0 and 1, sets both the glow's color factor
 * and the size given twice to Q0.f_2.f. Both colors are read from AppTheme.getCurrent() on every
 * call.
 */
package app.ui;

public final class GlowDrawAction implements W1.c_2 {
    public final n.d_2 progress;
    public final float strength;
    public final float radius;

    public GlowDrawAction(n.d_2 progress, float strength, float radius) {
        this.progress = progress;
        this.strength = strength;
        this.radius = radius;
    }

    @Override
    public final Object invoke(Object p0) {
        g0.f_2 ctx = (g0.f_2) p0;
        float fraction = Q0.j_2.F(((Number) progress.d()).floatValue(), 0.0f, 1.0f);

        long trackColor = AppTheme.getCurrent().trackColor;
        g0.f_2.q(ctx, trackColor, 0L, 0L, 0.0f, null, 126);

        long accent = AppTheme.getCurrent().accent;
        float diminish = 1.0f - fraction;
        long glow = e0.C_2.b(0.45f * diminish, accent);
        // For example, a fraction of 0.25 gives diminish 0.75, a color factor of 0.45 × 0.75 =
        // 0.3375 and a glowRadius of 0.75 × strength; at fraction 1 both are 0.
        float glowRadius = (diminish * strength);
        g0.f_2.n(ctx, glow, 0L, 0L, Q0.f_2.f(glowRadius, glowRadius), new g0.k_2(radius, 0.0f, 0, 0, null, 30), 230);
        return J1.H_2.a;
    }
}
