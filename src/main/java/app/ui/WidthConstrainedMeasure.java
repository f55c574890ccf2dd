/*
 * Measures a child with a width cap taken from measurable.c0(Integer.MAX_VALUE), lowered to the
 * incoming maximum when Q0.b_2.d reports a bound. It then reports the child's width pulled back
 * into the incoming range, together with the child's own height. PlaceChildAction kind 0 places
 * the child at (0, 0).
 */
package app.ui;

public final class WidthConstrainedMeasure implements W1.f_2 {
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        t0.N_2 scope = (t0.N_2) p0;
        t0.K_2 measurable = (t0.K_2) p1;
        Q0.b_2 constraints = (Q0.b_2) p2;
        int intrinsic = measurable.c0(Integer.MAX_VALUE);
        boolean bounded = Q0.b_2.d(constraints.a);
        long rawConstraints = constraints.a;
        // With a bound, this is the smaller of the intrinsic size and that bound. Without one, it
        // is the intrinsic size alone.
        int effectiveMax = bounded ? Math.min(intrinsic, Q0.b_2.h(rawConstraints)) : intrinsic;
        long innerConstraints = constraints.a;
        // The minimum is lowered to effectiveMax when needed, so the new range never inverts; for
        // example, a cap of 500 against a bound of 300 with minimum 0 gives 0 to 300.
        long loosened = Q0.b_2.a(innerConstraints, Math.min(Q0.b_2.j(innerConstraints), effectiveMax), effectiveMax, 0, 0, 12);
        t0.W_2 placeable = measurable.a(loosened);
        int rawWidth = placeable.b;
        int minW = Q0.b_2.j(rawConstraints);
        // The upper limit uses max(minW, …) so it is never below minW; a child 250 wide in a range
        // of 0 to 300 stays at 250.
        int width = Q0.j_2.G(rawWidth, minW, Math.max(minW, Q0.b_2.h(rawConstraints)));
        // The height is not adjusted to the constraints; the child's c is used as is.
        int height = placeable.c;
        PlaceChildAction placeAction = new PlaceChildAction(placeable, 0);
        return scope.l0(width, height, K1.A_2.b, placeAction);
    }
}
