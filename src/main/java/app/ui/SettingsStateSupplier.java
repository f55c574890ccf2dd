/*
 * Creates a new state holder on each call, initialised to enabled || !hasSecondary. Both branches
 * compute the same value, so kind does not change the result.
 */
package app.ui;

public final class SettingsStateSupplier implements W1.a_2 {
    public final int kind;
    public final boolean enabled;
    public final boolean hasSecondary;

    public SettingsStateSupplier(final int kind, final boolean enabled, final boolean hasSecondary) {
        this.kind = kind;
        this.enabled = enabled;
        this.hasSecondary = hasSecondary;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The value is false only when enabled is false and hasSecondary is true; every
                // other pairing gives true.
                final boolean b = this.enabled || !this.hasSecondary;
                final L.a0_2 mutationPolicy = L.a0_2.g;
                return L.d_2.N(b, mutationPolicy);
            default:
                final boolean b2 = this.enabled || !this.hasSecondary;
                final L.a0_2 mutationPolicy2 = L.a0_2.g;
                return L.d_2.N(b2, mutationPolicy2);
        }
    }
}
