/*
 * Two composable call sites share this class. Kind 0 replays ComposeHelpers.ListEmptyState, and
 * kind 1 (any non-zero kind) replays SettingsComposables.DropdownField. arg4, arg5 and action hold
 * different things per kind, so each branch casts them back to what its own constructor stored.
 * Both branches set bit 1 on flags for the changed value and pass flags2 through unchanged.
 */
package app.ui;

import java.util.List;

public final class LabelledActionComposable implements W1.e_2 {

    public final int kind;

    public final String label;

    public final X.q_2 modifier;

    public final String text;

    public final Object arg4;
    public final Object arg5;

    public final J1.f_2 action;

    public final int flags;

    public final int flags2;

    /**
     * Constructor for kind 0: color goes to arg4, hint to arg5, and the action into action.
     */
    public LabelledActionComposable(String label,
            X.q_2 modifier, String text,
            k0.g_2 color, String hint, W1.a_2 action,
            int flags,
            int flags2) {
        this.kind = 0;
        this.label = label;
        this.modifier = modifier;
        this.text = text;
        this.arg4 = color;
        this.arg5 = hint;
        this.action = action;
        this.flags = flags;
        this.flags2 = flags2;
    }

    /**
     * Constructor for kind 1: value goes into text, options into arg5, onSelect into arg4, and
     * leading into action.
     */
    public LabelledActionComposable(String label,
            String value, List options, W1.c_2 onSelect,
            X.q_2 modifier, W1.c_2 leading, int flags,
            int flags2) {
        this.kind = 1;
        this.label = label;
        this.text = value;
        this.arg5 = options;
        this.arg4 = onSelect;
        this.modifier = modifier;
        this.action = leading;
        this.flags = flags;
        this.flags2 = flags2;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) o;
                ((Integer) o1).getClass();
                int changed1 = L.d_2
                        .a0(flags | 1);
                W1.a_2 action = (W1.a_2) this.action;
                int mask1 = this.flags2;
                ComposeHelpers.ListEmptyState(
                        this.label, this.modifier, this.text,
                        (k0.g_2) this.arg4,
                        (String) this.arg5, action, composer,
                        changed1, mask1);
                return J1.H_2.a;
            }
            default: {
                L.m_2 composer = (L.m_2) o;
                ((Integer) o1).getClass();
                int changed1 = L.d_2
                        .a0(flags | 1);
                // The local names here do not follow the contents. value holds the constructor's
                // label, and onSelect holds its leading callback. As a result, DropdownField
                // receives label, value, options, onSelect, modifier and leading in the
                // constructor's own order.
                String value = this.label;
                W1.c_2 onSelect = (W1.c_2) this.action;
                int mask1 = flags2;
                SettingsComposables
                        .DropdownField(value, this.text,
                                (List) this.arg5,
                                (W1.c_2) this.arg4, modifier,
                                onSelect, composer, changed1,
                                mask1);
                return J1.H_2.a;
            }
        }
    }
}
