/*
 * Replays one ComposeHelpers.ListItem call with the stored modifier, index, selected and enabled
 * values. The changed value is flags with bit 1 set, passed through L.d_2.a0, and flags2 is passed
 * unchanged.
 */
package app.ui;

public final class ListItemComposable implements W1.e_2 {
    public final X.q_2 modifier;
    public final int index;
    public final boolean selected;
    public final boolean enabled;

    public final int flags;

    public final int flags2;

    @Override
    public final Object invoke(Object o, Object o2) {
        L.m_2 composer = (L.m_2) o;
        ((Integer) o2).getClass();
        // The Integer argument is used only for a null check. It never reaches ListItem.
        int changed1 = L.d_2
                .a0(flags | 1);
        boolean enabled = this.enabled;
        int mask1 = flags2;
        ComposeHelpers.ListItem(modifier, index,
                selected, enabled, composer, changed1,
                mask1);
        return J1.H_2.a;
    }

    public ListItemComposable(X.q_2 modifier,
            int index, boolean selected, boolean enabled, int flags,
            int flags2) {
        this.modifier = modifier;
        this.index = index;
        this.selected = selected;
        this.enabled = enabled;
        this.flags = flags;
        this.flags2 = flags2;
    }

}
