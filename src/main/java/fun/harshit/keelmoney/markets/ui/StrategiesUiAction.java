/*
 * Captures a text, an h2.v_2, a boolean, a W1.a_2 and an int. invoke forwards them, with obj cast
 * to L.m_2 and arg cast to Integer, to one of three StrategiesUiKt functions.
 */
package fun.harshit.keelmoney.markets.ui;

// The ordinal picks which function invoke delegates to.
public final class StrategiesUiAction implements W1.e_2 {

    public final String text;

    public final h2.v_2 scope;

    public final boolean enabled;

    public final W1.a_2 action;

    /**
     * Despite its name, this field never picks a branch; it is only forwarded as an argument, and
     * ordinal does the selecting.
     */
    public final int axis;

    public final int ordinal;

    public StrategiesUiAction(String text, h2.v_2 scope, boolean enabled, W1.a_2 action, int axis, int ordinal) {
        this.ordinal = ordinal;
        this.text = text;
        this.scope = scope;
        this.enabled = enabled;
        this.action = action;
        this.axis = axis;
    }

    @Override
    public final Object invoke(Object obj, Object arg) {
        switch (this.ordinal) {
            case 0:
                // Ordinals 0 and 1 hit the first two cases; any other value reaches
                // strategyDetailSection2.
                return StrategiesUiKt.strategyDetailSection(this.text, this.scope, this.enabled, this.action, this.axis, (L.m_2)obj, (Integer)arg);

            case 1:
                return StrategiesUiKt.StrategyDetail2(this.text, this.scope, this.enabled, this.action, this.axis, (L.m_2)obj, (Integer)arg);

            default:
                return StrategiesUiKt.strategyDetailSection2(this.text, this.scope, this.enabled, this.action, this.axis, (L.m_2)obj, (Integer)arg);

        }
    }
}
