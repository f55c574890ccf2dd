/*
 * Forwards a single argument, plus a stored float and four stored references, to either a series
 * seek handler (mode 0) or a float value change handler (any other mode). Each constructor fixes
 * the mode. The fields use wider types than the constructor parameters and are narrowed back by
 * casts in invoke.
 */
package fun.harshit.keelmoney.markets.ui;

public final class PaperEquityFunction implements W1.c_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final float scale;

    public final Object source;

    public final L.m1_2 first;

    public final L.m1_2 second;

    public final L.m1_2 third;

    /**
     * Fixes mode 1. source and first are L.f0_2 values kept in wider fields; invoke casts them
     * back, and casts second and third to L.j0.
     */
    public PaperEquityFunction(float scale, L.f0_2 source, L.f0_2 first, L.j0 second, L.j0 third) {
        this.mode = 1;
        this.scale = scale;
        this.source = source;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes mode 0. source must be a p0.y_2, since invoke casts it to that type.
     */
    public PaperEquityFunction(p0.y_2 source, float scale, L.m1_2 first, L.m1_2 second, L.m1_2 third) {
        this.mode = 0;
        this.source = source;
        this.scale = scale;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object object) {
        switch (mode) {
            case 0:
                {
                    d0.e_2 scope = (d0.e_2) object;
                    float radius = this.scale;
                    L.m1_2 first = this.first;
                    L.m1_2 second = this.second;
                    return DsExtraPaperKt$PaperEquityChart$3$1.seekSeries((p0.y_2) this.source, radius, first, second, this.third, scope);
                }
            default:
                {
                    // Unboxing the argument throws NullPointerException if invoke receives null in
                    // this mode.
                    float angle = (Float) object;
                    L.j0 second = (L.j0) this.second;
                    L.j0 third = (L.j0) this.third;
                    return MarketsKt.onFloatValueChange(this.scale, (L.f0_2) this.source, (L.f0_2) this.first, second, third, angle);
                }
        }
    }
}
