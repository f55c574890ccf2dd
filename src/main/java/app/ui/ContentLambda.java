/*
 * Stores the arguments of AppTheme.TopAppBar and replays that call whenever it is invoked with a
 * composer and an Integer, returning J1.H_2.a.
 */
package app.ui;

public final class ContentLambda implements W1.e_2 {
    public final int changedBits;
    public final int kind;
    public final W1.a_2 callback;
    public final int defaultBits;
    public final W1.f_2 provider;
    public final String label;
    public final X.q_2 modifier;

    public ContentLambda(String label, X.q_2 modifier, W1.a_2 callback, W1.f_2 provider, int bits, int defaults, int kind) {
        // Any kind value is accepted. Both branches of invoke make the identical TopAppBar call,
        // so kind does not change the result.
        this.kind = kind;
        this.label = label;
        this.modifier = modifier;
        this.callback = callback;
        this.provider = provider;
        this.changedBits = bits;
        this.defaultBits = defaults;
    }
    @Override public Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                // The Integer is only checked for null through getClass, so a null second argument
                // throws NullPointerException. changedBits goes out with bit 0 forced on through
                // L.d_2.a0, and defaultBits goes out unchanged.
                AppTheme.TopAppBar(label, modifier, callback, provider, composer, L.d_2.a0(changedBits | 1), defaultBits);
                return J1.H_2.a;
            }
            default: {
                L.m_2 composer = (L.m_2) obj;
                ((Integer) obj2).getClass();
                AppTheme.TopAppBar(label, modifier, callback, provider, composer, L.d_2.a0(changedBits | 1), defaultBits);
                return J1.H_2.a;
            }
        }
    }
}
