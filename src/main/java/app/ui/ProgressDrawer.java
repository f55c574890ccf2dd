/*
 * Draws a tinted fill and a line whose color strength follows a progress factor f. When dimmed, f
 * is 1. Otherwise f is the state value divided by threshold, passed through Q0.j_2.F with bounds 0
 * and 1.
 */
package app.ui;

public final class ProgressDrawer implements W1.c_2 {
    public final boolean dimmed;
    public final L.f0_2 state;
    public final float threshold;

    public final long colorStart;

    public final long colorEnd;

    public ProgressDrawer(boolean dimmed, L.f0_2 state,
            float threshold, long colorStart,
            long colorEnd) {
        this.dimmed = dimmed;
        this.state = state;
        this.threshold = threshold;
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
    }

    @Override
    public final Object invoke(Object o) {
        g0.f_2 drawContext = (g0.f_2) o;
        float f;

        if (this.dimmed) {
            f = 1;
        } else {
            float value = ((L.n0_2) this.state).h();
            float maxThreshold = this.threshold;
            // A threshold of 0 or less gives 1 and avoids dividing by zero. For example, value 30
            // with threshold 60 gives 0.5.
            f = maxThreshold <= 0F ? 1F
                    : Q0.j_2.F(value / maxThreshold, 0F,
                            1F);
        }

        float max = f;
        // background
        g0.f_2.q(drawContext, e0.C_2
                .b(0.88F * max, this.colorStart), 0L, 0L, 0F, null, 126);

        // border
        float stroke = Math.max(1F, drawContext.z(0.5F));
        long solid = e0.C_2.b(max, this.colorEnd);
        // Both end points are offset by half the stroke from d0.k_2.b(drawContext.e()), so the
        // stroke's far edge lines up with that value.
        long p20 = Q0.c_2.d(0F, d0.k_2
                .b(drawContext.e()) -
                stroke / 2F);
        long p21 = Q0.c_2.d(d0.k_2
                .d(drawContext.e()), d0.k_2
                        .b(drawContext.e()) -
                        stroke / 2F);

        g0.f_2.p(drawContext, solid, p20, p21, stroke, null,
                496);
        return J1.H_2.a;
    }
}
