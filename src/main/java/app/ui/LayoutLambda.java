/*
 * Stores the arguments of AppTheme.Banner and replays that call when invoked with a composer and
 * an Integer, always returning J1.H_2.a.
 */
package app.ui;

/** Recomposes AppTheme.Banner with the captured arguments. */
public final class LayoutLambda implements W1.e_2 {
    public final int changedBits;
    public final W1.e_2 content;
    public final W1.a_2 onTap;
    public final k0.g_2 style;
    public final long color;
    public final String label;
    public final X.q_2 modifier;
    public final int defaultBits;
    public final boolean enabled;
    public final String description;
    /**
     * Filled from the constructor's selected parameter and passed in Banner's sixth position.
     */
    public final boolean checked;

    /**
     * Parameter names differ from field names: callback becomes onTap, provider becomes content
     * and selected becomes checked. The field order in the call to Banner, not the names, fixes
     * the arguments.
     */
    public LayoutLambda(W1.a_2 callback, String label, X.q_2 modifier, boolean enabled, long color, boolean selected, String description, W1.e_2 provider, k0.g_2 style, int bits, int defaults) {
        this.onTap = callback;
        this.label = label;
        this.modifier = modifier;
        this.enabled = enabled;
        this.color = color;

        this.checked = selected;
        this.description = description;
        this.content = provider;
        this.style = style;
        this.changedBits = bits;
        this.defaultBits = defaults;
    }
    @Override public Object invoke(Object obj, Object obj2) {
        L.m_2 composer = (L.m_2) obj;
        ((Integer) obj2).getClass();
        // The Integer is only checked for null through getClass. changedBits reaches Banner with
        // bit 0 set by L.d_2.a0, and defaultBits is passed untouched.
        AppTheme.Banner(onTap, label, modifier, enabled, color, checked, description, content, style, composer, L.d_2.a0(changedBits | 1), defaultBits);
        return J1.H_2.a;
    }
}
