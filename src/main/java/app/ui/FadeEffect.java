/*
 * Bundles three separate callbacks, each selected by the constructor that sets kind. Kind 0 moves
 * and fades the argument from two L.n0_2 states. Kind 1 gives it a uniformly rounded shape and
 * scales and dims it by a state value. Kind 2 places arg0 into the measured argument with a size
 * interpolated from the target rectangle toward zero. The same amount field plays a different role
 * in each kind.
 */
package app.ui;

public final class FadeEffect implements W1.c_2 {
    public final int kind;
    public final Object state;

    public final float amount;

    public final Object target;

    @Override
    public final Object invoke(Object o) {
        J1.H_2 unit = J1.H_2.a;
        Object arg0 = state;
        float amount = this.amount;
        switch (kind) {
            case 0:
                e0.P_2 it = (e0.P_2) o;
                L.n0_2 state = (L.n0_2) arg0;

                // The offset comes from Q0.j_2.A applied to this state's value and the target
                // state's value plus amount, and it is applied negated through B.
                float offset = Q0.j_2.A(
                        state.h(),
                        ((L.n0_2) target).h() + amount);
                ((e0.q0_2) it).B(-offset);
                float h = state.h();

                // When amount is 0 or less, fraction is 1 and the division is skipped. Otherwise h
                // / amount goes through Q0.j_2.F with bounds 0 and 1.
                float fraction = amount <= 0F ? 1F
                        : Q0.j_2
                                .F(h /
                                        amount, 0F,
                                        1F);
                ((e0.q0_2) it)
                        .a(Q0.j_2
                                .F(1F -
                                        fraction * 1.4F, 0F, 1F));
                return unit;

            case 1:
                e0.P_2 it2 = (e0.P_2) o;
                // close is target.d() as a float, passed through Q0.j_2.F with bounds 0 and 1. The
                // corner size below is therefore amount when close is 0 and shrinks to 0 as close
                // reaches 1.
                float close = Q0.j_2
                        .F(((Number) ((n.d_2) target).d()).floatValue(),
                                0F, 1F);
                float deepness = (float) ((L.n0_2) arg0).h();
                x.e_2 rounded = x.f_2.a;
                // One corner size shared by all four corners.
                x.d_2 corner = new x.d_2(
                        (1F - close) *
                                amount);
                x.e_2 shape = new x.e_2(
                        corner,
                        corner,
                        corner,
                        corner);
                ((e0.q0_2) it2).m(shape);
                ((e0.q0_2) it2).f(true);
                // Worked example: deepness 1 gives scale 0.92 on both j and k and a(0.7). Deepness
                // 0 leaves scale 1 and a(1).
                float scale = 1F -
                        0.08F * deepness;
                ((e0.q0_2) it2).j(scale);
                ((e0.q0_2) it2).k(scale);
                ((e0.q0_2) it2).a(1F - deepness * 0.3F);
                return unit;

            default:
                t0.V_2 measured = (t0.V_2) o;
                d0.g_2 closed = (d0.g_2) target;

                float toWidth = closed.a;
                // Interpolates from toWidth at amount 0 down to 0 at amount 1. For example,
                // toWidth 200 with amount 0.25 gives 150. The same formula applies to the height.
                float width0 = (0F -
                        toWidth) *
                        amount +
                        toWidth;

                float toHeight = closed.b;
                float height0 = (0F -
                        toHeight) *
                        amount +
                        toHeight;

                // Both sizes pass through K1.G_2.P before t0.V_2.d places arg0, which kind 2
                // stores as a t0.W_2.
                t0.V_2.d(measured, (t0.W_2) arg0,
                        K1.G_2.P(width0), K1.G_2.P(height0));
                return unit;
        }
    }

    /**
     * Constructor for kind 0, with the current state first and the target state second.
     */
    public FadeEffect(L.f0_2 state, L.f0_2 target,
            float amount) {
        this.kind = 0;
        this.state = state;
        this.amount = amount;
        this.target = target;
    }

    /**
     * Constructor for kind 1, which takes target before state, the reverse of the other two
     * constructors.
     */
    public FadeEffect(n.d_2 target,
            L.f0_2 state, float amount) {
        this.kind = 1;
        this.target = target;
        this.state = state;
        this.amount = amount;
    }

    public FadeEffect(t0.W_2 state,
            d0.g_2 target, float amount) {
        this.kind = 2;
        this.state = state;
        this.target = target;
        this.amount = amount;
    }
}
