/*
 * Captures the arguments for ListRows.titledField (kind 0) or ListRows.iconField (kind 1) and
 * replays the call when invoked with a composer and an Integer. The two forms share fields, so one
 * field holds different types per kind. The constructor used decides both kind and what each
 * Object field carries.
 */
package app.ui;

/** Recomposes a titled field or an icon field, depending on kind. */
public final class FieldLambda implements W1.e_2 {
    public final String hint;
    public final int changedBits;
    public final String title;
    /**
     * Holds a W1.a_2 for kind 0, but a ButtonVariant for kind 1.
     */
    public final Object colorProvider;
    public final W1.a_2 onAction;
    public final boolean enabled;
    /**
     * Holds a String for kind 0, but the X.q_2 modifier for kind 1.
     */
    public final Object icon;
    public final String subtitle;
    /**
     * Holds a W1.f_2 for kind 0 and a k0.g_2 for kind 1.
     */
    public final Object leading;
    public final int kind;

    public FieldLambda(String title, W1.a_2 onAction, String subtitle, W1.a_2 colorProvider, String hint, String icon, boolean enabled, W1.f_2 leading, int changedBits) {
        this.kind = 0;
        this.title = title;
        this.onAction = onAction;
        this.subtitle = subtitle;
        this.colorProvider = colorProvider;

        this.hint = hint;
        this.icon = icon;
        this.enabled = enabled;
        this.leading = leading;
        this.changedBits = changedBits;
    }

    /**
     * The modifier goes into icon and the variant into colorProvider, and invoke reads them back
     * from the same fields. A change to either side must be matched on the other.
     */
    public FieldLambda(String title, W1.a_2 onAction, X.q_2 modifier, ButtonVariant variant, String subtitle, boolean enabled, String hint, k0.g_2 leading, int changedBits) {
        this.kind = 1;

        this.title = title;
        this.onAction = onAction;
        this.icon = modifier;
        this.colorProvider = variant;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.hint = hint;
        this.leading = leading;
        this.changedBits = changedBits;
    }
    @Override public Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).intValue();
                // Returns J1.H_2.a rather than anything from ListRows. The Integer is only
                // unboxed, and changedBits is forwarded with bit 0 set through L.d_2.a0.
                ListRows.titledField(title, onAction, subtitle, (W1.a_2) colorProvider, hint, (String) icon, enabled, (W1.f_2) leading, composer, L.d_2.a0(changedBits | 1));
                return J1.H_2.a;
            }
            default: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).intValue();
                ListRows.iconField(title, onAction, (X.q_2) icon, (ButtonVariant) colorProvider, subtitle, enabled, hint, (k0.g_2) leading, composer, L.d_2.a0(changedBits | 1));
                return J1.H_2.a;
            }
        }
    }
}
