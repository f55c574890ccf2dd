/*
 * Reads an n.d_2 value on each invoke and applies values derived from it to an e0.q0_2 layer. Kind
 * 0 feeds one computed target to canvas.j and canvas.k and another to canvas.a. Any other kind
 * feeds only canvas.a.
 */
package app.ui;

public final class ScaleAlphaLambda implements W1.c_2 {
    public final n.d_2 valueState;
    public final int kind;

    public ScaleAlphaLambda(n.d_2 valueState, int kind) {
        this.kind = kind;
        this.valueState = valueState;
    }

    @Override
    public final Object invoke(Object scope) {
        float target;
        e0.P_2 drawScope = (e0.P_2) scope;
        switch (kind) {
            case 0: {
                float val = ((Number) valueState.d()).floatValue();
                // target is 0.92 + 0.08 × Q0.j_2.F(val, 0, 1.05). A result of 1 from Q0.j_2.F
                // gives exactly 1.0, and 0 gives 0.92.
                target = 0.92f + 0.08f * Q0.j_2.F(val, 0.0f, 1.05f);
                e0.q0_2 canvas = (e0.q0_2) drawScope;

                canvas.j(target);
                canvas.k(target);

                canvas.a(Q0.j_2.F(val, 0.0f, 1.0f));
                return J1.H_2.a;
            }
            default: {
                float val = ((Number) valueState.d()).floatValue();
                // (val − 0.25) / 0.75 maps 0.25 to 0 and 1 to 1. For example, val 0.625 gives 0.5
                // before Q0.j_2.F is applied with 0 and 1.
                target = Q0.j_2.F((val - 0.25f) / 0.75f, 0.0f, 1.0f);
                e0.q0_2 canvas = (e0.q0_2) drawScope;

                canvas.a(target);
                return J1.H_2.a;
            }
        }
    }
}
