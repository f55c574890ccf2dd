/*
 * Pairs a Q0.i_2 state with an enabled flag; j returns the instance itself, so a caller going
 * through t0.T_2 gets both values.
 */
package app.ui;

public final class EnabledStateProvider implements t0.T_2 {
    public final Q0.i_2 state;
    public final boolean enabled;

    @Override
    public final Object j() {
        return this;
    }

    public EnabledStateProvider(Q0.i_2 state, boolean enabled) {
        this.state = state;
        this.enabled = enabled;
    }
}
