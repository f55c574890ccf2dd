/*
 * Serves two one-argument callbacks. For kind 0 the argument is a PaintContext, and target, a
 * ConditionList, goes to drawConnections. For any other kind the argument is a NodeScope, and
 * target, a GNode, goes to placeNode. scale and state go to both.
 */
package fun.harshit.keelmoney.markets.ui;

import drawing.PaintContext;
import functions.OneArgFunction;
import layout.NodeScope;
import lists.ConditionList;
import runtime.MutableState2;

public final class StrategyInputCall implements OneArgFunction {
    // Selects drawing the connections or placing a node; the type of target depends on it.
    public final int kind;
    public final Object target;
    public final float scale;
    public final MutableState2 state;

    /**
     * target is untyped, so its type must suit the kind; a mismatch fails only at invoke.
     */
    public StrategyInputCall(Object target, float scale, MutableState2 state, int kind) {
        this.kind = kind;
        this.target = target;
        this.scale = scale;
        this.state = state;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0:
                {
                    PaintContext paintContext = (PaintContext) argument;
                    return StrategyBuilderKt$StrategyBuilder$1$1.drawConnections((ConditionList) target, scale, state, paintContext);
                }
            default:
                {
                    NodeScope scope = (NodeScope) argument;
                    return StrategyBuilderKt$StrategyBuilder$1$1.placeNode((GNode) target, scale, state, scope);
                }
        }
    }
}
