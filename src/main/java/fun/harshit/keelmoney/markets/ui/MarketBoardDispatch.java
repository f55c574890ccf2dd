/*
 * Defers one of six board, strategy or indicator actions until invoke is called with no arguments,
 * keeping every input the action needs in six fields. Each constructor either fixes the mode or
 * receives it, and stores its arguments so invoke can pass them on in the order the handler
 * expects. The fields are typed loosely and narrowed by casts in invoke, so the values given at
 * construction must match the types that mode's branch casts to.
 */
package fun.harshit.keelmoney.markets.ui;

import H1.a3;
import H1.t3;

import fun.harshit.keelmoney.markets.data.Spec;
import fun.harshit.keelmoney.markets.data.SrvInd;

import java.util.List;

public final class MarketBoardDispatch implements W1.a_2 {

    /** Selects which handler {@link #invoke} forwards to. */
    public final int mode;

    public final Object primary;

    public final L.j0 left;

    public final L.j0 right;

    public final Object spec;

    public final Object context;

    public final Object state;

    /**
     * Fixes mode 4. invoke passes primary, left, right, spec, context and state to the strategy
     * save handler in exactly this parameter order.
     */
    public MarketBoardDispatch(a3 primary, L.j0 left, L.j0 right, L.j0 spec, L.j0 context, L.j0 state) {
        this.mode = 4;
        this.primary = primary;
        this.left = left;
        this.right = right;
        this.spec = spec;
        this.context = context;
        this.state = state;
    }

    /**
     * Fixes mode 5. The arguments reach the holding handler in the same order they arrive here,
     * with left and right first.
     */
    public MarketBoardDispatch(L.j0 left, L.j0 right, L.j0 primary, L.j0 spec, L.j0 context, L.j0 state) {
        this.mode = 5;
        this.left = left;
        this.right = right;
        this.primary = primary;
        this.spec = spec;
        this.context = context;
        this.state = state;
    }

    /**
     * Fixes mode 3, so spec holds a String that invoke hands to the text commit handler.
     */
    public MarketBoardDispatch(V.x_2 primary, String spec, L.j0 left, L.j0 right, L.j0 context, L.j0 state) {
        this.mode = 3;
        this.primary = primary;
        this.spec = spec;
        this.left = left;
        this.right = right;
        this.context = context;
        this.state = state;
    }

    /**
     * This is the only constructor that takes a mode, so modes 0 to 2 can be set only through it.
     * For mode 0 spec must be a SrvInd, for mode 1 a Spec and for mode 2 a t3. For mode 2, context
     * must also be an NDef and state a GNode.
     */
    public MarketBoardDispatch(List primary, Object spec, Object context, Object state, L.j0 left, L.j0 right, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.spec = spec;
        this.context = context;
        this.state = state;
        this.left = left;
        this.right = right;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
return MarketsKt$IndicatorManager$2$1.addServerIndicator((List) this.primary, (SrvInd) this.spec, (W1.c_2) this.context, (L.g0_2) this.state, this.left, this.right);
            case 1:
return MarketsKt$IndicatorManager$2$1.addSpecIndicator((List) this.primary, (Spec) this.spec, (W1.c_2) this.context, (L.g0_2) this.state, this.left, this.right);
            case 2:
return StrategyBuilderKt$StrategyBuilder$1$1$3$10.deleteNode((V.x_2) this.primary, (t3) this.spec, (NDef) this.context, (GNode) this.state, this.left, this.right);
            case 3:
return StrategyBuilderKt$StrategyBuilder$1$1$3$3.commitText((V.x_2) this.primary, (String) this.spec, this.left, this.right, (L.j0) this.context, (L.j0) this.state);
            case 4:
return BacktestUiKt.saveCurrentStrategy((a3) this.primary, this.left, this.right, (L.j0) this.spec, (L.j0) this.context, (L.j0) this.state);
            // Any mode value outside 0 to 4 lands here, not only 5.
            default:
return MarketBoardsKt.addHolding(this.left, this.right, (L.j0) this.primary, (L.j0) this.spec, (L.j0) this.context, (L.j0) this.state);
        }
    }
}
