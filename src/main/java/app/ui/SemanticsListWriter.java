/*
 * Writes a value into the target under key C0.m_2.v. The value is built by n0.f_2.t from a C0.d_2
 * holding label and a SemanticsCallback that wraps provider. The two kinds differ only in the 0 or
 * 1 passed to SemanticsCallback. provider is wrapped here, not called.
 */
package app.ui;

import java.util.List;

public final class SemanticsListWriter implements W1.c_2 {
    public final W1.a_2 provider;
    public final String label;
    public final int kind;

    /**
     * Note the parameter order: label comes before provider, and the reverse of the field order.
     */
    public SemanticsListWriter(String label, W1.a_2 provider, int kind) {
        this.kind = kind;
        this.label = label;
        this.provider = provider;
    }

    @Override
    public final Object invoke(Object target) {
        J1.H_2 result = J1.H_2.a;
        String label = this.label;
        W1.a_2 provider = this.provider;
        int kind = this.kind;
        C0.A_2 sink = (C0.A_2) target;
        switch (kind) {
            case 0: {
                // Here SemanticsCallback gets 0; the default branch is identical except that it
                // passes 1.
                List value = n0.f_2.t(new C0.d_2(label, new SemanticsCallback(provider, 0)));
                c2.i_2[] properties = C0.y_2.a;
                C0.z_2 key = C0.m_2.v;
                c2.i_2 prop = properties[25];
                key.a(sink, value);
                return result;
            }
            default: {
                List value = n0.f_2.t(new C0.d_2(label, new SemanticsCallback(provider, 1)));
                c2.i_2[] properties = C0.y_2.a;
                C0.z_2 key = C0.m_2.v;
                c2.i_2 prop = properties[25];
                key.a(sink, value);
                return result;
            }
        }
    }
}
