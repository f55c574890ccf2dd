/*
 * Replays one ComposeHelpers.TabRow call with the stored items, index, content and modifier. The
 * kind switch has two branches, but both make the identical call, so every kind value produces the
 * same output. In each case the changed value is flags with bit 1 set, passed through L.d_2.a0.
 */
package app.ui;

import java.util.List;

public final class ListSectionComposable implements W1.e_2 {
    public final int kind;
    public final List items;

    public final int index;

    public final W1.c_2 content;

    public final X.q_2 modifier;

    public final int flags;

    /**
     * Unlike the other constructor patterns in this package, kind is taken as the last parameter
     * rather than fixed.
     */
    public ListSectionComposable(List items, int index, W1.c_2 content,
            X.q_2 modifier, int flags,
            int kind) {
        this.kind = kind;
        this.items = items;
        this.index = index;
        this.content = content;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) o;
                ((Integer) o2).getClass();
                // The Integer argument is only null-checked; the changed value is derived from
                // flags alone.
                int changed1 = L.d_2
                        .a0(flags | 1);
                W1.c_2 content = this.content;
                X.q_2 modifier = this.modifier;
                ComposeHelpers.TabRow(items, index, content, modifier,
                        composer, changed1);
                return J1.H_2.a;
            }
            default: {
                L.m_2 composer = (L.m_2) o;
                ((Integer) o2).getClass();
                int changed1 = L.d_2
                        .a0(flags | 1);
                W1.c_2 content = this.content;
                X.q_2 modifier = this.modifier;
                ComposeHelpers.TabRow(items, index, content, modifier,
                        composer, changed1);
                return J1.H_2.a;
            }
        }
    }
}
