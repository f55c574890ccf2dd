/*
 * Keeps the arguments of one AppTheme.toggleSwitch call and replays them each time it is invoked
 * with two arguments, the second only unboxed.
 */
package app.ui;

public final class BooleanContentLambda implements W1.e_2 {
    public final boolean enabled;
    public final X.q_2 modifier;
    public final boolean visible;
    public final int changed;

    public BooleanContentLambda(boolean enabled, X.q_2 modifier, boolean visible, int changed) {
        this.enabled = enabled;
        this.modifier = modifier;
        this.visible = visible;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((Integer)p2).intValue();
        // Only changed is altered: its lowest bit is set, so 4 becomes 5 and 5 stays 5.
        final int n = this.changed | 0x1;
        AppTheme.toggleSwitch(this.enabled, this.modifier, this.visible, (L.m_2)p1, L.d_2.a0(n));
        return J1.H_2.a;
    }
}
