/*
 * Writes a float into the shared L.n0_2 state on every call. Kind 0 takes the low 32 bits of a
 * Q0.t_2 field, and kind 1 takes d0.e_2.e of t0.d0_2.h(argument).
 */
package app.ui;

public final class OffsetStateUpdater implements W1.c_2 {
    public final int kind;
    public final L.f0_2 state;

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0:
                Q0.t_2 ref = (Q0.t_2) o;
                // Masking with 4294967295L keeps the low 32 bits. For example, 0x0000000500000003
                // becomes 3 before the conversion to float.
                int x = (int) (ref.a & 4294967295L);
                ((L.n0_2) state).i((float) x);
                return J1.H_2.a;
            default:
                t0.v_2 measured = (t0.v_2) o;
                float intSize = d0.e_2.e(t0.d0_2
                        .h(measured));
                ((L.n0_2) state).i(intSize);
                return J1.H_2.a;
        }
    }

    public OffsetStateUpdater(L.f0_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }
}
