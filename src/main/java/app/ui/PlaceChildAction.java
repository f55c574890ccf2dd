/*
 * Places one measured child at (0, 0) in the given scope, using t0.V_2.f when kind is 0 and
 * t0.V_2.d for any other kind.
 */
package app.ui;

public final class PlaceChildAction implements W1.c_2 {
    public final t0.W_2 item;
    public final int kind;

    public PlaceChildAction(t0.W_2 item, int kind) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final Object invoke(Object scope) {
        int k = kind;
        t0.V_2 ps = (t0.V_2) scope;
        switch (k) {
            case 0:
                t0.V_2.f(ps, item, 0, 0);
                return J1.H_2.a;
            default:
                t0.V_2.d(ps, item, 0, 0);
                return J1.H_2.a;
        }
    }
}
