/*
 * Reads the current value of an n.d_2 on every invoke and turns it into drawing work. Kind 0 casts
 * the scope to e0.q0_2 and hands it two values derived from the reading, while kind 1 builds a
 * colour from e0.C_2.b and passes it to g0.f_2.q. Only the argument order of the two constructors
 * selects kind.
 */
package app.ui;

/** Fades and slides a graphics layer, or fills the draw area with a color faded by the animated value. */
public final class FractionLambda implements W1.c_2 {
    public final float amount;
    public final n.d_2 source;

    public final int kind;

    /**
     * The (n.d_2, float) order yields kind 0 and the (float, n.d_2) order yields kind 1, so
     * swapping arguments at a call site switches behaviour.
     */
    public FractionLambda(n.d_2 source, float amountIn) {
        this.kind = 0;

        this.source = source;
        this.amount = amountIn;
    }

    public FractionLambda(float amountIn, n.d_2 source) {
        this.kind = 1;
        this.amount = amountIn;
        this.source = source;
    }
    @Override public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                e0.P_2 drawScope = (e0.P_2) obj;
                float scroll = ((Number) source.d()).floatValue();
                float scrollClamped = Q0.j_2.F(scroll, 0.0f, 1.0f);
                float s = Q0.j_2.A(scroll, 1.0f);
                // yOffset is amount × (1 − s). For example, amount 40 with s 0.25 gives 30, and s
                // 1 gives 0.
                float yOffset = amount * (1.0f - s);
                e0.q0_2 canvas = (e0.q0_2) drawScope;

                canvas.a(scrollClamped);
                canvas.B(yOffset);
                return J1.H_2.a;
            }
            default: {
                g0.f_2 drawFrame = (g0.f_2) obj;
                float t = ((Number) source.d()).floatValue();

                long baseColor = e0.C_2.b;
                float tClamped = Q0.j_2.F(t, 0.0f, 1.0f);
                float radius = amount;

                // The first argument is tClamped × amount. For example, amount 0.5 and tClamped
                // 0.6 give 0.3, and tClamped 0 gives 0 whatever the amount.
                long color = e0.C_2.b(tClamped * radius, baseColor);
                g0.f_2.q(drawFrame, color, 0L, 0L, 0.0f, null, 126);
                return J1.H_2.a;
            }
        }
    }
}
