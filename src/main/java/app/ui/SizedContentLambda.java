/*
 * Captures the arguments of one Containers.sizedContainer call, including that call's own kind,
 * and replays them when invoked with two arguments, the second only unboxed.
 */
package app.ui;

public final class SizedContentLambda implements W1.e_2 {
    public final int kind;
    public final X.q_2 modifier;
    public final float size;
    public final int count;
    public final float strokeWidth;
    public final T.b_2 colors;
    public final int changed;

    public SizedContentLambda(int kind, X.q_2 modifier, float size, int count, float strokeWidth, T.b_2 colors, int changed) {
        this.kind = kind;
        this.modifier = modifier;
        this.size = size;
        this.count = count;
        this.strokeWidth = strokeWidth;
        this.colors = colors;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        final L.m_2 obj1 = (L.m_2)p1;
        ((Integer)p2).intValue();
        // Only changed is altered: its lowest bit is set, so 2 becomes 3, and the result goes
        // through L.d_2.a0.
        final int n = this.changed | 0x1;
        Containers.sizedContainer(this.kind, this.modifier, this.size, this.count, this.strokeWidth, this.colors, obj1, L.d_2.a0(n));
        return J1.H_2.a;
    }
}
