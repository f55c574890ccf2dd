/*
 * Binds a condition list, an error callback and two MutableState2 values into a no-argument
 * callback. invoke passes all four to compileAndSave for kind 0 and to compileAndRun for every
 * other kind.
 */
package fun.harshit.keelmoney.markets.ui;

import functions.ComposableFunction3;
import functions.NoArgFunction;
import lists.ConditionList;
import runtime.MutableState2;

public final class StrategyBranchAction implements NoArgFunction {
    // Selects saving or running the compiled strategy.
    public final int kind;
    public final ConditionList strategy;
    /**
     * This class never calls onErr; it hands it unchanged to both handlers.
     */
    public final ComposableFunction3 onErr;
    public final MutableState2 ts;
    public final MutableState2 bars;

    public StrategyBranchAction(ConditionList strategy, ComposableFunction3 onErr, MutableState2 ts, MutableState2 bars, int kind) {
        this.kind = kind;
        this.strategy = strategy;
        this.onErr = onErr;
        this.ts = ts;
        this.bars = bars;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$1.compileAndSave(strategy, onErr, ts, bars);
            default:
                return StrategyBuilderKt$StrategyBuilder$1$1$3$1.compileAndRun(strategy, onErr, ts, bars);
        }
    }
}
