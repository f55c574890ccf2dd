/*
 * Holds three drawing or layer callbacks chosen by kind. They share the enabled flag and a
 * fraction, plus an animState whose type depends on kind: an L.f0_2 for kind 0, an L.m1_2 for kind
 * 1 and a ProgressState otherwise. Kind 0 sets only an alpha. Kind 1 sets scale and alpha from an
 * animated value. The default kind draws track, progress and an optional gradient, with colors
 * read from AppTheme.
 */
package app.ui;

public final class ProgressDrawAction implements W1.c_2 {
    public final boolean enabled;
    public final float fraction;
    public final Object animState;
    public final int kind;

    public ProgressDrawAction(boolean enabled, Object animState, float fraction, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.animState = animState;
        this.fraction = fraction;
    }

    /**
     * Fixes kind to 1; its parameter order differs from the other constructor.
     */
    public ProgressDrawAction(boolean enabled, float fraction, L.m1_2 animState) {
        this.kind = 1;
        this.enabled = enabled;
        this.fraction = fraction;
        this.animState = animState;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (kind) {
            case 0: {
                e0.P_2 scope = (e0.P_2) p0;
                float alpha = 1.0f;
                if (!enabled) {
                    float progress = ((L.n0_2) (L.f0_2) animState).h();
                    // A fraction of 0 or less gives a fade of 1, which avoids dividing by zero or
                    // by a negative value.
                    float fade = fraction <= 0.0f ? 1.0f : Q0.j_2.F(progress / fraction, 0.0f, 1.0f);
                    // For example, progress 0.7 with fraction 1 gives fade 0.7 and (0.7 − 0.4) /
                    // 0.6 = 0.5; a fade of 0.4 or below gives 0 or less before F.
                    alpha = Q0.j_2.F((fade - 0.4f) / 0.6f, 0.0f, 1.0f);
                }
                ((e0.q0_2) scope).a(alpha);
                return J1.H_2.a;
            }
            case 1: {
                e0.P_2 scope = (e0.P_2) p0;
                // For example, an animated value of 1 with fraction 0.9 gives 1 − 1 × 0.1 = 0.9;
                // when enabled, the scale stays 1.
                float scale = enabled ? 1.0f : 1.0f - ((Number) ((L.m1_2) animState).getValue()).floatValue() * (1.0f - fraction);
                e0.q0_2 canvas = (e0.q0_2) scope;
                canvas.j(scale);
                canvas.k(scale);
                // This alpha applies whether or not enabled is set; an animated value of 1 gives
                // 0.85.
                canvas.a(1.0f - ((Number) ((L.m1_2) animState).getValue()).floatValue() * 0.15f);
                return J1.H_2.a;
            }
            default: {
                g0.f_2 ctx = (g0.f_2) p0;
                ProgressState state = (ProgressState) animState;
                if (enabled) {
                    long track = AppTheme.getCurrent().trackColor;
                    // An emphasized state uses a factor of 0.4 with the track color instead of
                    // 0.25.
                    g0.f_2.q(ctx, e0.C_2.b(state.emphasized ? 0.4f : 0.25f, track), 0L, 0L, 0.0f, null, 126);
                }
                long progress = AppTheme.getCurrent().progressColor;
                // fraction goes straight in as the first argument of e0.C_2.b with the progress
                // color, and this draw happens whether or not enabled is set.
                g0.f_2.q(ctx, e0.C_2.b(fraction, progress), 0L, 0L, 0.0f, null, 126);
                if (state.showGradient) {
                    e0.t_2 companion = e0.u_2.Companion;
                    e0.C_2.Companion.getClass();
                    e0.C_2[] colors = new e0.C_2[2];
                    colors[0] = new e0.C_2(e0.C_2.b(0.1f, e0.C_2.d));
                    long end = e0.C_2.g;
                    colors[1] = new e0.C_2(end);
                    g0.f_2.z0(ctx, e0.t_2.d(companion, K1.r_2.H(colors), 0.0f, 0.0f, 14), 0L, 0L, 0.0f, null, 0, 126);
                }
                return J1.H_2.a;
            }
        }
    }
}
