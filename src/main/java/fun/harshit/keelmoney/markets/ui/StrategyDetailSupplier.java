/*
 * Supplies a no-argument W1.a_2 that calls one of four StrategiesUiKt functions with a strategy,
 * two L.j0 values, a text, an h2.v_2, an a3 and one extra object. The extra slot holds an L.g0_2
 * for the stop, start and body calls and a W1.a_2 for the header call. The constructor used and
 * the ordinal must therefore agree.
 */
package fun.harshit.keelmoney.markets.ui;

import H1.a3;

import fun.harshit.keelmoney.markets.data.PaperStrategy;

// The ordinal picks which function invoke delegates to; extra is an int state or a callback.
public final class StrategyDetailSupplier implements W1.a_2 {

    public final int ordinal;

    public final PaperStrategy strategy;

    public final L.j0 state;

    public final String text;

    public final h2.v_2 scope;

    public final a3 handlers;

    public final L.j0 secondState;

    public final Object extra;

    /**
     * Always sets ordinal 3, which reaches the default branch and its header call; the W1.a_2 goes
     * into extra.
     */
    public StrategyDetailSupplier(h2.v_2 scope, L.j0 state, String text, a3 handlers, PaperStrategy strategy, W1.a_2 action, L.j0 secondState) {
        this.ordinal = 3;
        this.scope = scope;
        this.state = state;
        this.text = text;
        this.handlers = handlers;
        this.strategy = strategy;
        this.extra = action;
        this.secondState = secondState;
    }

    /**
     * Stores an L.g0_2 in extra, which matches ordinals 0, 1 and 2. Any other ordinal reaches the
     * header branch, which casts extra to W1.a_2 instead.
     */
    public StrategyDetailSupplier(PaperStrategy strategy, L.j0 state, String text, h2.v_2 scope, a3 handlers, L.j0 secondState, L.g0_2 intState, int ordinal) {
        this.ordinal = ordinal;
        this.strategy = strategy;
        this.state = state;
        this.text = text;
        this.scope = scope;
        this.handlers = handlers;
        this.secondState = secondState;
        this.extra = intState;
    }

    @Override
    public final Object invoke() {
        switch (this.ordinal) {
            case 0:
                return StrategiesUiKt$StrategyDetail$4$5.stopAction(this.strategy, this.state, this.text, this.scope, this.handlers, this.secondState, (L.g0_2)this.extra);

            case 1:
                return StrategiesUiKt$StrategyDetail$4$5.startAction(this.strategy, this.state, this.text, this.scope, this.handlers, this.secondState, (L.g0_2)this.extra);

            case 2:
                return StrategiesUiKt.strategyDetailBody(this.strategy, this.state, this.text, this.scope, this.handlers, this.secondState, (L.g0_2)this.extra);

            default:
                return StrategiesUiKt.strategyDetailHeader(this.scope, this.state, this.text, this.handlers, this.strategy, (W1.a_2)this.extra, this.secondState);

        }
    }
}
