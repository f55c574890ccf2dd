/*
 * Two-argument callback that holds eleven arguments for ComposeHelpers.selectorScreen and replays
 * them when invoked with a composer (L.m_2) and an Integer. The Integer is otherwise unused, but
 * its cast and getClass() call throw on a null or non-Integer value.
 */
package app.ui;

import java.util.List;

public final class ScreenArgsLambda implements W1.e_2 {
    public final String id;
    public final String subtitle;
    public final List items;
    public final W1.c_2 onSelect;
    public final X.q_2 state;
    public final W1.c_2 onAction;
    public final boolean enabled;
    public final String label;
    public final String tag;
    public final int flags;
    public final int extraFlags;

    public ScreenArgsLambda(String id, String subtitle, List items, W1.c_2 onSelect, X.q_2 state, W1.c_2 onAction, boolean enabled, String label, String tag, int flags, int extraFlags) {
        this.id = id;
        this.subtitle = subtitle;
        this.items = items;
        this.onSelect = onSelect;
        this.state = state;
        this.onAction = onAction;
        this.enabled = enabled;
        this.label = label;
        this.tag = tag;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override // W1.e_2
    public final Object invoke(Object obj, Object obj2) {
        L.m_2 composer = (L.m_2) obj;
        ((Integer) obj2).getClass();
        // Only flags is changed, getting its lowest bit set through L.d_2.a0; extraFlags and the
        // other values are forwarded exactly as stored.
        ComposeHelpers.selectorScreen(this.id, this.subtitle, this.items, this.onSelect, this.state, this.onAction, this.enabled, this.label, this.tag, composer, L.d_2.a0(this.flags | 1), this.extraFlags);
        return J1.H_2.a;
    }
}
