/*
 * Captures the arguments of one of two ListRows calls and replays it when invoked with a composer
 * and an Integer. Kind 0 calls ListRows.dispatchItem with an e0.C_2 and a String in the trailing
 * and leading slots. Kind 1 calls ListRows.dispatchItemWithSlots with two W1.e_2 lambdas there.
 * Each constructor sets its own kind, so the Object-typed slots always hold what the matching
 * branch casts them to.
 */
package app.ui;

/** Recomposes a list row in one of two forms, depending on kind. */
public final class DispatchLambda implements W1.e_2 {
    /**
     * Recomposition bits. Both branches send them with bit 0 set through L.d_2.a0, and no separate
     * defaults value is kept.
     */
    public final int flags;
    public final boolean selected;
    public final String label;
    /**
     * Typed Object because kind 0 stores an e0.C_2 here, while kind 1 stores a W1.e_2.
     */
    public final Object trailing;
    /**
     * Holds a String for kind 0 and a W1.e_2 for kind 1.
     */
    public final Object leading;
    public final W1.a_2 onClick;
    public final boolean enabled;
    public final int kind;
    public final X.q_2 modifier;
    public final String text;

    public DispatchLambda(String label, boolean enabled, W1.a_2 onClick, X.q_2 modifier,
                          String text, e0.C_2 trailing, boolean selected, String leading, int flags) {
        this.kind = 0;
        this.label = label;
        this.enabled = enabled;
        this.onClick = onClick;
        this.modifier = modifier;
        this.text = text;
        this.trailing = trailing;
        this.selected = selected;
        this.leading = leading;
        this.flags = flags;
    }

    /**
     * Takes label, modifier and text first, while the kind 0 constructor puts enabled and onClick
     * before modifier. Both orders land in the same named fields.
     */
    public DispatchLambda(String label, X.q_2 modifier, String text,
                          W1.e_2 leading, W1.e_2 trailing,
                          W1.a_2 onClick, boolean enabled, boolean selected, int flags) {
        this.kind = 1;

        this.label = label;
        this.modifier = modifier;
        this.text = text;
        this.leading = leading;
        this.trailing = trailing;
        this.onClick = onClick;
        this.enabled = enabled;
        this.selected = selected;
        this.flags = flags;
    }

    @Override public Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).intValue();
                // The Integer is unboxed and dropped, so a null second argument throws
                // NullPointerException before the row call.
                ListRows.dispatchItem(label, enabled, onClick, modifier, text, (e0.C_2) trailing, selected, (String) leading, composer, L.d_2.a0(flags | 1));
                return J1.H_2.a;
            }
            default: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).intValue();
                ListRows.dispatchItemWithSlots(label, modifier, text,
                        (W1.e_2) leading,
                        (W1.e_2) trailing,
                        onClick, enabled, selected, composer,
                        L.d_2.a0(flags | 1));
                return J1.H_2.a;
            }
        }
    }
}
