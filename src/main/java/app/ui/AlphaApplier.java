/*
 * Applies an alpha value to the scope passed to invoke. The value is alphaState's e read as a
 * Number and converted to float, or 1.0 when alphaState is null. Both kind branches run the same
 * steps, so kind never changes the result.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AlphaApplier implements Function1 {
    public final int kind;
    public final n.M_2 alphaState;

    public AlphaApplier(n.M_2 alphaState, int kind) {
        this.kind = kind;
        this.alphaState = alphaState;
    }

    @Override
    public final Object invoke(Object p1) {
        int kind = this.kind;
        // The argument is cast to e0.P_2 and later to e0.q0_2 before a is called, so any other
        // type throws ClassCastException.
        e0.P_2 scope = (e0.P_2) p1;
        switch (kind) {
            case 0:
                {
                    n.M_2 alphaState = this.alphaState;
                    float alpha = alphaState != null ? ((Number) alphaState.e.getValue()).floatValue() : 1.0F;
                    ((e0.q0_2) scope).a(alpha);
                    return Unit.INSTANCE;
                }
            default:
                {
                    n.M_2 alphaState = this.alphaState;
                    float alpha = alphaState != null ? ((Number) alphaState.e.getValue()).floatValue() : 1.0F;
                    ((e0.q0_2) scope).a(alpha);
                    return Unit.INSTANCE;
                }
        }
    }
}
