/*
 * Two-argument callback that stores the arguments for ComposeHelpers.actionRow and calls it with
 * them, in constructor order, when invoked with a composer (L.m_2) and an Integer. The Integer is
 * only cast and null-checked through getClass(). flags goes through L.d_2.a0 with its lowest bit
 * set, and extraFlags is passed unchanged.
 */
package app.ui;

public final class RowArgsLambda implements W1.e_2 {
    public final String id;
    public final W1.a_2 onClick;
    public final X.q_2 state;
    public final boolean enabled;
    public final boolean selected;
    public final long duration;
    public final int flags;
    public final int extraFlags;

    public RowArgsLambda(String id, W1.a_2 onClick, X.q_2 state, boolean enabled, boolean selected, long duration, int flags, int extraFlags) {
        this.id = id;
        this.onClick = onClick;
        this.state = state;
        this.enabled = enabled;
        this.selected = selected;
        this.duration = duration;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        L.m_2 composer = (L.m_2) obj;
        ((Integer) obj2).getClass();
        ComposeHelpers.actionRow(this.id, this.onClick, this.state, this.enabled, this.selected, this.duration, composer, L.d_2.a0(this.flags | 1), this.extraFlags);
        return J1.H_2.a;
    }
}
